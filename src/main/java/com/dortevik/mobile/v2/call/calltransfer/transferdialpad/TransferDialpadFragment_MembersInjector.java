/*
 * Sets the injected field of a TransferDialpadFragment that was created outside Dagger.
 * injectMembers takes a ViewModelFactory from the provider and assigns it to the fragment's
 * viewModelFactory field.
 */
package com.dortevik.mobile.v2.call.calltransfer.transferdialpad;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TransferDialpadFragment_MembersInjector implements MembersInjector<TransferDialpadFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public TransferDialpadFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<TransferDialpadFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new TransferDialpadFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(TransferDialpadFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static, so code that already holds a ViewModelFactory can set the field directly, with no
   * injector instance.
   */
  public static void injectViewModelFactory(TransferDialpadFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
