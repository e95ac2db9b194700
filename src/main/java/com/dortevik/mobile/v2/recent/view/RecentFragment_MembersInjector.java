/*
 * Sets the injected field of a RecentFragment. injectMembers takes a ViewModelFactory from the
 * provider and assigns it to the fragment's viewModelFactory field.
 */
package com.dortevik.mobile.v2.recent.view;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecentFragment_MembersInjector implements MembersInjector<RecentFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public RecentFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<RecentFragment> create(Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new RecentFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(RecentFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static, so code that already holds a factory can set the field directly.
   */
  public static void injectViewModelFactory(RecentFragment instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
