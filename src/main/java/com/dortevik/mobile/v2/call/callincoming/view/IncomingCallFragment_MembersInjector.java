/*
 * Fills the viewModelFactory field of IncomingCallFragment for Dagger. injectMembers asks the
 * provider given to the constructor or to create for a factory on every call and passes it to
 * injectViewModelFactory, which assigns the field directly, so that field must stay non-private
 * and reachable from this package.
 */
package com.dortevik.mobile.v2.call.callincoming.view;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IncomingCallFragment_MembersInjector implements MembersInjector<IncomingCallFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public IncomingCallFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<IncomingCallFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new IncomingCallFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(IncomingCallFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(IncomingCallFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
