/*
 * Builds the outgoing/active call fragment's injector. Factory.create checks its two arguments and
 * builds the component, whose initialize wires a chain of providers. The call session's interactor
 * feeds the view model provider, which goes into a one-entry class-to-provider map, which in turn
 * feeds a cached ViewModelFactory. inject then sets the fragment's view model factory from that
 * cached provider.
 */
package com.dortevik.mobile.di.call.outgoingactive;

import androidx.lifecycle.ViewModel;

import com.dortevik.android.asl.sip.interactor.CallInteractor;
import com.dortevik.android.asl.v2.di.callsession.CallSessionComponent;
import com.dortevik.mobile.di.app.ResourceProvider;
import com.dortevik.mobile.v2.call.calloutgoingactive.view.OutgoingActiveCallFragment;
import com.dortevik.mobile.v2.call.calloutgoingactive.view.OutgoingActiveCallFragment_MembersInjector;
import com.dortevik.mobile.v2.call.calloutgoingactive.viewmodel.OutgoingActiveCallViewModelImpl;
import com.dortevik.mobile.v2.call.calloutgoingactive.viewmodel.OutgoingActiveCallViewModelImpl_Factory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory_Factory;

import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

/**
 * Builds the outgoing/active call fragment's graph. The interactor comes from the call session
 * component on every view model creation.
 */
public final class DaggerOutgoingActiveCallComponent {
  private DaggerOutgoingActiveCallComponent() {

  }

  /**
   * Each call returns a new Factory; the factory holds no state, so instances are interchangeable.
   */
  public static OutgoingActiveCallComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements OutgoingActiveCallComponent.Factory {
    @Override
    public OutgoingActiveCallComponent create(ResourceProvider resourceProvider,
        CallSessionComponent callSessionComponent) {
      // Either argument being null throws NullPointerException before any provider is wired.
      Preconditions.checkNotNull(resourceProvider);
      Preconditions.checkNotNull(callSessionComponent);
      return new OutgoingActiveCallComponentImpl(resourceProvider, callSessionComponent);
    }
  }

  private static final class OutgoingActiveCallComponentImpl implements OutgoingActiveCallComponent {
    private final OutgoingActiveCallComponentImpl outgoingActiveCallComponentImpl = this;

    private Provider<CallInteractor> getCallInteractorProvider;

    private Provider<OutgoingActiveCallViewModelImpl> outgoingActiveCallViewModelImplProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

    private Provider<ViewModelFactory> viewModelFactoryProvider;

    private OutgoingActiveCallComponentImpl(ResourceProvider resourceProviderParam,
        CallSessionComponent callSessionComponentParam) {
      initialize(resourceProviderParam, callSessionComponentParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ResourceProvider resourceProviderParam,
        final CallSessionComponent callSessionComponentParam) {
      // Wired first, since the view model provider below depends on it.
      this.getCallInteractorProvider = new GetCallInteractorProvider(callSessionComponentParam);
      // Unscoped: every get builds a new OutgoingActiveCallViewModelImpl with a fresh interactor
      // lookup.
      this.outgoingActiveCallViewModelImplProvider = OutgoingActiveCallViewModelImpl_Factory.create(getCallInteractorProvider);
      // builder(1) sizes the map for its single entry. The raw Provider cast is needed because
      // Provider<OutgoingActiveCallViewModelImpl> is not a Provider<ViewModel> under Java
      // generics. Values are providers, so no view model is built until one is requested.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(OutgoingActiveCallViewModelImpl.class, (Provider) outgoingActiveCallViewModelImplProvider).build();
      // SingleCheck keeps the first ViewModelFactory it builds, so repeated inject calls on this
      // component hand out the same factory.
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
    }

    @Override
    public void inject(OutgoingActiveCallFragment fragment) {
      injectOutgoingActiveCallFragment(fragment);
    }

    private OutgoingActiveCallFragment injectOutgoingActiveCallFragment(
        OutgoingActiveCallFragment instance) {
      // Injection builds or reuses the factory here; no view model is created during injection.
      OutgoingActiveCallFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    private static final class GetCallInteractorProvider implements Provider<CallInteractor> {
      private final CallSessionComponent callSessionComponent;

      GetCallInteractorProvider(CallSessionComponent callSessionComponent) {
        this.callSessionComponent = callSessionComponent;
      }

      @Override
      public CallInteractor get() {
        // Queried on each get, with no caching; a null interactor from the session component
        // throws NullPointerException.
        return Preconditions.checkNotNullFromComponent(callSessionComponent.getCallInteractor());
      }
    }
  }
}
