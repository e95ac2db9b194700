/*
 * Sets the injected field of a ContactDetailsActivity that was created outside Dagger.
 * injectMembers takes a ViewModelFactory from the provider and assigns it to the activity's
 * viewModelFactory field.
 */
package com.dortevik.mobile.v2.contactdetails.view;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactDetailsActivity_MembersInjector implements MembersInjector<ContactDetailsActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ContactDetailsActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ContactDetailsActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new ContactDetailsActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ContactDetailsActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static, so code that already holds a factory can set the field without building an injector.
   */
  public static void injectViewModelFactory(ContactDetailsActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
