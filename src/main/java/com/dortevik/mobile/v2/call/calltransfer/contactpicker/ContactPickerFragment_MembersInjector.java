/*
 * Sets the viewModelFactory field of a ContactPickerFragment for Dagger. injectMembers pulls a
 * ViewModelFactory from the stored provider on each call and passes it to the static
 * injectViewModelFactory. That method writes the field directly, so the field must stay accessible
 * from this package and must not be made private.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactpicker;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactPickerFragment_MembersInjector implements MembersInjector<ContactPickerFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ContactPickerFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ContactPickerFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new ContactPickerFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ContactPickerFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(ContactPickerFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
