/*
 * Sets the viewModelFactory field of a ContactsListFragment for Dagger. injectMembers pulls a
 * ViewModelFactory from the stored provider on each call and passes it to the static
 * injectViewModelFactory. That method writes the field directly, so the field must stay accessible
 * from this package and must not be made private.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactsListFragment_MembersInjector implements MembersInjector<ContactsListFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ContactsListFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ContactsListFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new ContactsListFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ContactsListFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(ContactsListFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
