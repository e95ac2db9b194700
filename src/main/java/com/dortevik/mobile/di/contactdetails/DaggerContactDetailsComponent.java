/*
 * Builds the contact details graph as a chain of providers set up once in initialize. The personal
 * contacts manager feeds the details interactor. The details, block list and shared contacts
 * interactors feed each new ContactDetailsViewModel, whose provider is the one entry of the map
 * given to ViewModelFactory. inject hands ContactDetailsActivity its factory. Nothing is built
 * until a provider's get is first called.
 */
package com.dortevik.mobile.di.contactdetails;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.dortevik.android.asl.blocklists.domain.interactor.BlockListInteractor;
import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.EditSharedContactsInteractor;
import com.dortevik.android.asl.contactdetails.ContactDetailsInteractor;
import com.dortevik.android.asl.contacts.di.PersonalContactsRepositoryModule_Companion_ProvidePersonalContactsRepositoryFactory;
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager;
import com.dortevik.android.asl.v2.di.contactdetails.ContactDetailsDomainModule;
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity;
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity_MembersInjector;
import com.dortevik.mobile.v2.contactdetails.viewmodel.ContactDetailsViewModel;
import com.dortevik.mobile.v2.contactdetails.viewmodel.ContactDetailsViewModel_Factory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * Entry point for building the contact details graph. The interactors and the personal contacts
 * manager are activity scoped: one of each per component instance.
 */
public final class DaggerContactDetailsComponent {
  private DaggerContactDetailsComponent() {

  }

  public static ContactDetailsComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements ContactDetailsComponent.Factory {
    @Override
    public ContactDetailsComponent create(Context context) {
      // A null context fails here, before any provider exists.
      Preconditions.checkNotNull(context);
      return new ContactDetailsComponentImpl(context);
    }
  }

  private static final class ContactDetailsComponentImpl implements ContactDetailsComponent {
    private Provider<PersonalContactsManager> bindPersonalContactsRepositoryProvider;

    private Provider<ContactDetailsInteractor> provideContactDetailsInteractorProvider;

    private Provider<BlockListInteractor> provideBlockListInteractorProvider;

    private Provider<EditSharedContactsInteractor> provideSharedContactsInteractorProvider;

    private Provider<ContactDetailsViewModel> contactDetailsViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

    private Provider<ViewModelFactory> viewModelFactoryProvider;

    private ContactDetailsComponentImpl(Context contextParam) {
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // DoubleCheck makes the first get build the manager and every later get on this component
      // return that same instance. The raw cast lets the module's provider stand as a Provider of
      // PersonalContactsManager.
      this.bindPersonalContactsRepositoryProvider = DoubleCheck.provider((Provider) PersonalContactsRepositoryModule_Companion_ProvidePersonalContactsRepositoryFactory.create());
      // Copied into a final local so the anonymous provider below can capture it.
      final Provider<PersonalContactsManager> personalContactsManagerProvider = bindPersonalContactsRepositoryProvider;
      // The manager is fetched only when the interactor is first requested, and DoubleCheck then
      // keeps that one interactor for the component's life.
      this.provideContactDetailsInteractorProvider = DoubleCheck.provider(new Provider<ContactDetailsInteractor>() {
        @Override
        public ContactDetailsInteractor get() {
          // checkNotNullFromProvides throws a NullPointerException if the module method returns
          // null, so null never reaches the view model.
          return Preconditions.checkNotNullFromProvides(
              ContactDetailsDomainModule.Companion.provideContactDetailsInteractor(personalContactsManagerProvider.get()));
        }
      });
      this.provideBlockListInteractorProvider = DoubleCheck.provider(new Provider<BlockListInteractor>() {
        @Override
        public BlockListInteractor get() {
          return Preconditions.checkNotNullFromProvides(ContactDetailsDomainModule.Companion.provideBlockListInteractor());
        }
      });
      this.provideSharedContactsInteractorProvider = DoubleCheck.provider(new Provider<EditSharedContactsInteractor>() {
        @Override
        public EditSharedContactsInteractor get() {
          return Preconditions.checkNotNullFromProvides(ContactDetailsDomainModule.Companion.provideSharedContactsInteractor());
        }
      });
      // This provider is not wrapped in DoubleCheck, so each get makes a fresh view model, while
      // all of them share the three cached interactors.
      this.contactDetailsViewModelProvider = ContactDetailsViewModel_Factory.create(provideContactDetailsInteractorProvider, provideBlockListInteractorProvider, provideSharedContactsInteractorProvider);
      // builder(1) sizes the map for its one entry. The map holds the provider, not a view model,
      // so no view model is made until one is requested.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(ContactDetailsViewModel.class, (Provider) contactDetailsViewModelProvider).build();
      this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
    }

    @Override
    public void inject(ContactDetailsActivity activity) {
      // The factory provider is not cached here, so each inject call reads it again. Every result
      // is built over the same map.
      ContactDetailsActivity_MembersInjector.injectViewModelFactory(activity, viewModelFactoryProvider.get());
    }
  }
}
