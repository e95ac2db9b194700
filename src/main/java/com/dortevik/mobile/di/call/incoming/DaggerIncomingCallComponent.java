/*
 * Builds the dependencies for the incoming call notification activity and the incoming call
 * fragment. create checks both arguments and builds a component whose initialize wires a cached
 * router, a two-entry view model map and a cached view model factory. Each inject call then sets
 * fields on its target. The activity and every notification view model from one component share
 * the same router, while the fragment receives only the factory.
 */
package com.dortevik.mobile.di.call.incoming;

import androidx.lifecycle.ViewModel;

import com.dortevik.android.asl.v2.di.callsession.CallSessionComponent;
import com.dortevik.mobile.di.app.BaseRouterImpl_Factory;
import com.dortevik.mobile.di.app.ResourceProvider;
import com.dortevik.mobile.v2.call.callincoming.IncomingCallRouter;
import com.dortevik.mobile.v2.call.callincoming.IncomingCallRouter_Factory;
import com.dortevik.mobile.v2.call.callincoming.notification.IncomingCallNotificationActivity;
import com.dortevik.mobile.v2.call.callincoming.notification.IncomingCallNotificationActivity_MembersInjector;
import com.dortevik.mobile.v2.call.callincoming.notification.IncomingCallNotificationViewModel;
import com.dortevik.mobile.v2.call.callincoming.notification.IncomingCallNotificationViewModel_Factory;
import com.dortevik.mobile.v2.call.callincoming.view.IncomingCallFragment;
import com.dortevik.mobile.v2.call.callincoming.view.IncomingCallFragment_MembersInjector;
import com.dortevik.mobile.v2.call.callincoming.viewmodel.IncomingCallViewModelImpl;
import com.dortevik.mobile.v2.call.callincoming.viewmodel.IncomingCallViewModelImpl_Factory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerIncomingCallComponent {
  private DaggerIncomingCallComponent() {

  }

  public static IncomingCallComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements IncomingCallComponent.Factory {
    @Override
    public IncomingCallComponent create(ResourceProvider resourceProvider, CallSessionComponent callSessionComponent) {
      // A null argument throws NullPointerException here, before the component is built.
      Preconditions.checkNotNull(resourceProvider);
      Preconditions.checkNotNull(callSessionComponent);
      return new IncomingCallComponentImpl(resourceProvider, callSessionComponent);
    }
  }

  private static final class IncomingCallComponentImpl implements IncomingCallComponent {
    private final IncomingCallComponentImpl incomingCallComponentImpl = this;

    /**
     * DoubleCheck keeps one IncomingCallRouter per component, so the router injected into the
     * activity is the same object that each IncomingCallNotificationViewModel receives.
     */
    private Provider<IncomingCallRouter> incomingCallRouterProvider;

    private Provider<IncomingCallNotificationViewModel> incomingCallNotificationViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

    private Provider<ViewModelFactory> viewModelFactoryProvider;

    private IncomingCallComponentImpl(ResourceProvider resourceProviderParam, CallSessionComponent callSessionComponentParam) {
      initialize(resourceProviderParam, callSessionComponentParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ResourceProvider resourceProviderParam,
        final CallSessionComponent callSessionComponentParam) {
      // The router is assigned first because the notification view model factory captures this
      // provider object; the map and the view model factory follow for the same reason.
      this.incomingCallRouterProvider = DoubleCheck.provider(IncomingCallRouter_Factory.create(BaseRouterImpl_Factory.create()));
      this.incomingCallNotificationViewModelProvider = IncomingCallNotificationViewModel_Factory.create(incomingCallRouterProvider);
      // Two entries, matching builder(2). IncomingCallViewModelImpl's factory takes no
      // dependencies and is not cached, so every lookup by that class builds a new instance.
      // IncomingCallNotificationViewModel.class maps to the provider that passes in the shared
      // router.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(IncomingCallViewModelImpl.class, (Provider) IncomingCallViewModelImpl_Factory.create()).put(IncomingCallNotificationViewModel.class, (Provider) incomingCallNotificationViewModelProvider).build();
      // SingleCheck caches the factory after its first get, so the activity and the fragment
      // injected from one component receive the same ViewModelFactory.
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
    }

    @Override
    public void inject(IncomingCallNotificationActivity incomingCallNotificationActivity) {
      injectIncomingCallNotificationActivity(incomingCallNotificationActivity);
    }

    @Override
    public void inject(IncomingCallFragment incomingCallFragment) {
      injectIncomingCallFragment(incomingCallFragment);
    }

    private IncomingCallNotificationActivity injectIncomingCallNotificationActivity(
        IncomingCallNotificationActivity instance) {
      IncomingCallNotificationActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      // Comes from the same DoubleCheck provider the notification view model uses, so the activity
      // and its view model act on one router.
      IncomingCallNotificationActivity_MembersInjector.injectRouter(instance, incomingCallRouterProvider.get());
      return instance;
    }

    private IncomingCallFragment injectIncomingCallFragment(IncomingCallFragment instance) {
      // Only the view model factory is set; this fragment gets no router from this component.
      IncomingCallFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }
  }
}
