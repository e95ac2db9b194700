/*
 * Sets the viewModelFactory field of a ContactSearchFragment for Dagger. injectMembers pulls a
 * ViewModelFactory from the stored provider on each call and passes it to the static
 * injectViewModelFactory. That method writes the field directly, so the field must stay accessible
 * from this package and must not be made private.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsearch;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactSearchFragment_MembersInjector implements MembersInjector<ContactSearchFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ContactSearchFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ContactSearchFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new ContactSearchFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ContactSearchFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(ContactSearchFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
