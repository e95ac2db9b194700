/*
 * Writes CalllogFragment's viewModelFactory field from a provider. create and the constructor only
 * store the provider. injectMembers asks it for a factory and hands it to the static
 * injectViewModelFactory, which assigns the field directly.
 */
package com.dortevik.mobile.v2.recent.view.calllog;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CalllogFragment_MembersInjector implements MembersInjector<CalllogFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public CalllogFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<CalllogFragment> create(Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new CalllogFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(CalllogFragment instance) {
    // The provider is queried on every injection. Whether each call returns the same factory
    // depends on the provider's scope.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(CalllogFragment instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
