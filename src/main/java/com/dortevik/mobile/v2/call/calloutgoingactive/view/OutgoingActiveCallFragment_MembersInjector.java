/*
 * Dagger members injector for OutgoingActiveCallFragment, which has one injected field. Every
 * injectMembers call asks the ViewModelFactory provider, passed to the constructor or to create,
 * for a value and stores it through injectViewModelFactory, a plain field assignment, so the
 * fragment's viewModelFactory field must be visible from this package.
 */
package com.dortevik.mobile.v2.call.calloutgoingactive.view;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OutgoingActiveCallFragment_MembersInjector implements MembersInjector<OutgoingActiveCallFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public OutgoingActiveCallFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<OutgoingActiveCallFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new OutgoingActiveCallFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(OutgoingActiveCallFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(OutgoingActiveCallFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
