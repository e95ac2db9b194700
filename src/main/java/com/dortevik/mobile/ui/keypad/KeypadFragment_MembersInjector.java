/*
 * Injects a ViewModelFactory into a KeypadFragment by assigning its viewModelFactory field. The
 * Provider is stored once at construction, and each injectMembers call asks it for a value and
 * passes that value to the static injectViewModelFactory, which does the assignment itself.
 */
package com.dortevik.mobile.ui.keypad;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KeypadFragment_MembersInjector implements MembersInjector<KeypadFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public KeypadFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<KeypadFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new KeypadFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(KeypadFragment instance) {
    // The provider is queried at every injection rather than once, so whatever scoping the
    // provider has decides whether fragments share a factory.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      KeypadFragment instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
