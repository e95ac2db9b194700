/*
 * Sets the injected field of an AttendedTransferDialog that was created outside Dagger.
 * injectMembers takes a ViewModelFactory from the provider and writes it into the dialog's
 * viewModelFactory field.
 */
package com.dortevik.mobile.v2.call.calltransfer.attendedtransfer;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AttendedTransferDialog_MembersInjector implements MembersInjector<AttendedTransferDialog> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public AttendedTransferDialog_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<AttendedTransferDialog> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new AttendedTransferDialog_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(AttendedTransferDialog instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static, so code that already has a ViewModelFactory can set the field without building an
   * injector.
   */
  public static void injectViewModelFactory(AttendedTransferDialog instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
