/*
 * Builds the keypad graph in initialize as linked providers. The personal contacts manager and an
 * ExtensionContactsRepository provider feed the cached KeypadInteractorImpl. That interactor feeds
 * each new KeypadViewModel, the one entry of the map given to ViewModelFactory. inject hands
 * KeypadFragment that factory. Objects are built lazily, on a provider's first get.
 */
package com.dortevik.mobile.di.keypad;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.dortevik.android.asl.contacts.data.extension.ExtensionContactsRepository;
import com.dortevik.android.asl.contacts.di.PersonalContactsRepositoryModule_Companion_ProvidePersonalContactsRepositoryFactory;
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager;
import com.dortevik.android.asl.keypad.KeypadInteractor;
import com.dortevik.android.asl.keypad.KeypadInteractorImpl_Factory;
import com.dortevik.mobile.ui.keypad.KeypadFragment;
import com.dortevik.mobile.ui.keypad.KeypadFragment_MembersInjector;
import com.dortevik.mobile.ui.keypad.KeypadViewModel;
import com.dortevik.mobile.ui.keypad.KeypadViewModel_Factory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * Entry point for building the keypad graph. The personal contacts manager and the keypad
 * interactor are fragment scoped: one of each per component instance.
 */
public final class DaggerKeypadComponent {
  private DaggerKeypadComponent() {

  }

  public static KeypadComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements KeypadComponent.Factory {
    @Override
    public KeypadComponent create(Context context) {
      // A null context is rejected before the component exists.
      Preconditions.checkNotNull(context);
      return new KeypadComponentImpl(context);
    }
  }

  private static final class KeypadComponentImpl implements KeypadComponent {
    private Provider<PersonalContactsManager> bindPersonalContactsRepositoryProvider;

    private Provider<KeypadInteractor> bindKeypadInteractorProvider;

    private Provider<KeypadViewModel> keypadViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

    private Provider<ViewModelFactory> viewModelFactoryProvider;

    private KeypadComponentImpl(Context contextParam) {
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // DoubleCheck keeps one manager per component after its first get. The raw cast adapts the
      // module's provider type to PersonalContactsManager.
      this.bindPersonalContactsRepositoryProvider = DoubleCheck.provider((Provider) PersonalContactsRepositoryModule_Companion_ProvidePersonalContactsRepositoryFactory.create());
      // ExtensionContactsRepository has an @Inject constructor without dependencies; a new one is
      // made for each request.
      Provider<ExtensionContactsRepository> extensionContactsRepositoryProvider = new Provider<ExtensionContactsRepository>() {
        @Override
        public ExtensionContactsRepository get() {
          return new ExtensionContactsRepository();
        }
      };
      // The raw cast exposes KeypadInteractorImpl as KeypadInteractor, and DoubleCheck caches it.
      // Every keypad view model from this component therefore shares one interactor, and with it
      // the same manager.
      this.bindKeypadInteractorProvider = DoubleCheck.provider((Provider) KeypadInteractorImpl_Factory.create(bindPersonalContactsRepositoryProvider, extensionContactsRepositoryProvider));
      // This provider is not cached, so each get builds a new view model around the shared
      // interactor.
      this.keypadViewModelProvider = KeypadViewModel_Factory.create(bindKeypadInteractorProvider);
      // This is a one-entry map from the KeypadViewModel class to its provider, so the view model
      // is created only when it is looked up.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(KeypadViewModel.class, (Provider) keypadViewModelProvider).build();
      this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
    }

    @Override
    public void inject(KeypadFragment fragment) {
      // Each call reads the factory provider anew, and nothing here caches the factory.
      KeypadFragment_MembersInjector.injectViewModelFactory(fragment, viewModelFactoryProvider.get());
    }
  }
}
