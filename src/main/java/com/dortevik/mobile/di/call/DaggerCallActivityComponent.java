/*
 * Builds the dependency graph for the call screen and its transfer dialogs and fragments. A caller
 * gets a factory, passes a ResourceProvider and a CallSessionComponent to create, and receives a
 * component whose constructor wires all providers once. Each inject call then fills the target's
 * fields from those providers. Call interactors are fetched from the call session component on
 * every request, while the router and the view model factory are cached per component, so every
 * screen injected from one component shares them. View models are looked up by class in a map that
 * the view model factory receives.
 */
package com.dortevik.mobile.di.call;

import androidx.lifecycle.ViewModel;

import com.dortevik.android.asl.sip.interactor.CallInteractor;
import com.dortevik.android.asl.v2.di.callsession.CallSessionComponent;
import com.dortevik.mobile.di.app.BaseRouterImpl_Factory;
import com.dortevik.mobile.di.app.ResourceProvider;
import com.dortevik.mobile.v2.call.CallActivity;
import com.dortevik.mobile.v2.call.CallActivity_MembersInjector;
import com.dortevik.mobile.v2.call.CallRouter;
import com.dortevik.mobile.v2.call.CallRouter_Factory;
import com.dortevik.mobile.v2.call.CallViewModel;
import com.dortevik.mobile.v2.call.CallViewModel_Factory;
import com.dortevik.mobile.v2.call.calltransfer.CallTransferDialog;
import com.dortevik.mobile.v2.call.calltransfer.CallTransferDialogViewModelImpl;
import com.dortevik.mobile.v2.call.calltransfer.CallTransferDialogViewModelImpl_Factory;
import com.dortevik.mobile.v2.call.calltransfer.CallTransferDialog_MembersInjector;
import com.dortevik.mobile.v2.call.calltransfer.PhonePickerDialog;
import com.dortevik.mobile.v2.call.calltransfer.attendedtransfer.AttendedTransferDialog;
import com.dortevik.mobile.v2.call.calltransfer.attendedtransfer.AttendedTransferDialogViewModelImpl;
import com.dortevik.mobile.v2.call.calltransfer.attendedtransfer.AttendedTransferDialogViewModelImpl_Factory;
import com.dortevik.mobile.v2.call.calltransfer.attendedtransfer.AttendedTransferDialog_MembersInjector;
import com.dortevik.mobile.v2.call.calltransfer.contactlistinteractor.ContactListInteractor;
import com.dortevik.mobile.v2.call.calltransfer.contactlistinteractor.ContactListInteractorImpl_Factory;
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment;
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment_MembersInjector;
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerViewModelImpl;
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerViewModelImpl_Factory;
import com.dortevik.mobile.v2.call.calltransfer.contactsList.ContactsListFragment;
import com.dortevik.mobile.v2.call.calltransfer.contactsList.ContactsListFragment_MembersInjector;
import com.dortevik.mobile.v2.call.calltransfer.contactsList.ContactsListViewModelImpl;
import com.dortevik.mobile.v2.call.calltransfer.contactsList.ContactsListViewModelImpl_Factory;
import com.dortevik.mobile.v2.call.calltransfer.contactsearch.ContactSearchFragment;
import com.dortevik.mobile.v2.call.calltransfer.contactsearch.ContactSearchFragment_MembersInjector;
import com.dortevik.mobile.v2.call.calltransfer.contactsearch.ContactSearchViewModelImpl;
import com.dortevik.mobile.v2.call.calltransfer.contactsearch.ContactSearchViewModelImpl_Factory;
import com.dortevik.mobile.v2.call.calltransfer.transferdialpad.TransferDialpadFragment;
import com.dortevik.mobile.v2.call.calltransfer.transferdialpad.TransferDialpadFragment_MembersInjector;
import com.dortevik.mobile.v2.call.calltransfer.transferdialpad.TransferDialpadViewModelImpl;
import com.dortevik.mobile.v2.call.calltransfer.transferdialpad.TransferDialpadViewModelImpl_Factory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

/**
 * Holds no state; the private constructor blocks instantiation, and factory() is the only public
 * way to get at a component.
 */
public final class DaggerCallActivityComponent {
  private DaggerCallActivityComponent() {

  }

  /**
   * Returns a new stateless Factory on each call, so it does not matter which instance builds a
   * component.
   */
  public static CallActivityComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements CallActivityComponent.Factory {
    @Override
    public CallActivityComponent create(ResourceProvider resourceProvider, CallSessionComponent callSessionComponent) {
      // A null argument throws NullPointerException here, before any provider is built; without
      // this check a null call session component would only fail on the first interactor request.
      Preconditions.checkNotNull(resourceProvider);
      Preconditions.checkNotNull(callSessionComponent);
      // Each create call returns a fresh component, so the cached router and view model factory
      // are never shared between two components.
      return new CallActivityComponentImpl(resourceProvider, callSessionComponent);
    }
  }

  /**
   * Keeps providers in fields so they are built once in the constructor and reused by every inject
   * call.
   */
  private static final class CallActivityComponentImpl implements CallActivityComponent {
    private final CallActivityComponentImpl callActivityComponentImpl = this;

    /**
     * Not cached: each get goes back to the call session component, so the interactor's lifetime
     * follows that component rather than this one.
     */
    private Provider<CallInteractor> getCallInteractorProvider;

    /**
     * Wrapped in DoubleCheck, so there is one CallRouter per component, shared by the activity and
     * by every view model that takes a router.
     */
    private Provider<CallRouter> callRouterProvider;

    private Provider<CallViewModel> callViewModelProvider;

    private Provider<CallTransferDialogViewModelImpl> callTransferDialogViewModelImplProvider;

    private Provider<AttendedTransferDialogViewModelImpl> attendedTransferDialogViewModelImplProvider;

    private Provider<ContactSearchViewModelImpl> contactSearchViewModelImplProvider;

    private Provider<ContactPickerViewModelImpl> contactPickerViewModelImplProvider;

    private Provider<ContactListInteractor> bindContactListInteractorProvider;

    private Provider<ContactsListViewModelImpl> contactsListViewModelImplProvider;

    private Provider<TransferDialpadViewModelImpl> transferDialpadViewModelImplProvider;

    /**
     * Keys are view model classes; the view model providers behind them are not wrapped in a
     * caching provider, so each get on one of them builds a new instance.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

    /**
     * SingleCheck caches the factory after the first get, so every screen injected from this
     * component receives the same instance.
     */
    private Provider<ViewModelFactory> viewModelFactoryProvider;

    private CallActivityComponentImpl(ResourceProvider resourceProviderParam, CallSessionComponent callSessionComponentParam) {
      initialize(resourceProviderParam, callSessionComponentParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ResourceProvider resourceProviderParam,
        final CallSessionComponent callSessionComponentParam) {
      // Order matters here, because each factory create call captures the provider objects passed
      // to it. A dependency must be assigned before anything that uses it, so the interactor and
      // router come first, then the view models, then the map and last the view model factory.
      this.getCallInteractorProvider = new GetCallInteractorProvider(callSessionComponentParam);
      this.callRouterProvider = DoubleCheck.provider(CallRouter_Factory.create(BaseRouterImpl_Factory.create()));
      this.callViewModelProvider = CallViewModel_Factory.create(callRouterProvider);
      this.callTransferDialogViewModelImplProvider = CallTransferDialogViewModelImpl_Factory.create(getCallInteractorProvider);
      this.attendedTransferDialogViewModelImplProvider = AttendedTransferDialogViewModelImpl_Factory.create(getCallInteractorProvider);
      this.contactSearchViewModelImplProvider = ContactSearchViewModelImpl_Factory.create(callRouterProvider, getCallInteractorProvider);
      this.contactPickerViewModelImplProvider = ContactPickerViewModelImpl_Factory.create(getCallInteractorProvider, callRouterProvider);
      // The raw cast lets the implementation's factory serve the ContactListInteractor binding;
      // DoubleCheck keeps one interactor per component for every ContactsListViewModelImpl built
      // from it.
      this.bindContactListInteractorProvider = DoubleCheck.provider((Provider) ContactListInteractorImpl_Factory.create());
      this.contactsListViewModelImplProvider = ContactsListViewModelImpl_Factory.create(callRouterProvider, getCallInteractorProvider, bindContactListInteractorProvider);
      this.transferDialpadViewModelImplProvider = TransferDialpadViewModelImpl_Factory.create(callRouterProvider, getCallInteractorProvider);
      // builder(7) sizes the map for the seven entries that follow, and each provider is cast raw
      // to fit Provider<ViewModel>. For example, a lookup with CallViewModel.class returns
      // callViewModelProvider, whose get builds a new CallViewModel holding the shared router.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(7).put(CallViewModel.class, (Provider) callViewModelProvider).put(CallTransferDialogViewModelImpl.class, (Provider) callTransferDialogViewModelImplProvider).put(AttendedTransferDialogViewModelImpl.class, (Provider) attendedTransferDialogViewModelImplProvider).put(ContactSearchViewModelImpl.class, (Provider) contactSearchViewModelImplProvider).put(ContactPickerViewModelImpl.class, (Provider) contactPickerViewModelImplProvider).put(ContactsListViewModelImpl.class, (Provider) contactsListViewModelImplProvider).put(TransferDialpadViewModelImpl.class, (Provider) transferDialpadViewModelImplProvider).build();
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
    }

    @Override
    public void inject(CallActivity callActivity) {
      injectCallActivity(callActivity);
    }

    @Override
    public void inject(PhonePickerDialog phonePickerDialog) {
    }

    @Override
    public void inject(AttendedTransferDialog attendedTransferDialog) {
      injectAttendedTransferDialog(attendedTransferDialog);
    }

    @Override
    public void inject(CallTransferDialog callTransferDialog) {
      injectCallTransferDialog(callTransferDialog);
    }

    @Override
    public void inject(ContactSearchFragment contactSearchFragment) {
      injectContactSearchFragment(contactSearchFragment);
    }

    @Override
    public void inject(ContactPickerFragment contactPickerFragment) {
      injectContactPickerFragment(contactPickerFragment);
    }

    @Override
    public void inject(ContactsListFragment contactsListFragment) {
      injectContactsListFragment(contactsListFragment);
    }

    @Override
    public void inject(TransferDialpadFragment fragment) {
      injectTransferDialpadFragment(fragment);
    }

    /**
     * Sets both the shared view model factory and the cached router, so the activity and any
     * CallViewModel from this component hold the same CallRouter.
     */
    private CallActivity injectCallActivity(CallActivity instance) {
      CallActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      CallActivity_MembersInjector.injectCallRouter(instance, callRouterProvider.get());
      return instance;
    }

    /**
     * Dialogs and fragments get only the view model factory; the router and interactor go to the
     * view models that factory builds, not to the screen itself.
     */
    private CallTransferDialog injectCallTransferDialog(CallTransferDialog instance) {
      CallTransferDialog_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    private AttendedTransferDialog injectAttendedTransferDialog(AttendedTransferDialog instance) {
      AttendedTransferDialog_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    private ContactSearchFragment injectContactSearchFragment(ContactSearchFragment instance) {
      ContactSearchFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    private ContactPickerFragment injectContactPickerFragment(ContactPickerFragment instance) {
      ContactPickerFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    private ContactsListFragment injectContactsListFragment(ContactsListFragment instance) {
      ContactsListFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    private TransferDialpadFragment injectTransferDialpadFragment(TransferDialpadFragment instance) {
      TransferDialpadFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Adapts the call session component to a Provider, so view model factories can depend on the
     * interactor without holding the session component.
     */
    private static final class GetCallInteractorProvider implements Provider<CallInteractor> {
      private final CallSessionComponent callSessionComponent;

      GetCallInteractorProvider(CallSessionComponent callSessionComponent) {
        this.callSessionComponent = callSessionComponent;
      }

      @Override
      public CallInteractor get() {
        // checkNotNullFromComponent throws NullPointerException if the session component returns
        // null, so no view model is ever built with a null interactor.
        return Preconditions.checkNotNullFromComponent(callSessionComponent.getCallInteractor());
      }
    }
  }
}
