/*
 * Builds ContactListInteractorImpl instances for Dagger without any dependencies. create returns
 * one shared factory kept in a lazily loaded holder class. get and newInstance each construct a
 * new interactor.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactlistinteractor;

import dagger.internal.Factory;

public final class ContactListInteractorImpl_Factory implements Factory<ContactListInteractorImpl> {
  @Override
  public ContactListInteractorImpl get() {
    return newInstance();
  }

  public static ContactListInteractorImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ContactListInteractorImpl newInstance() {
    return new ContactListInteractorImpl();
  }

  private static final class InstanceHolder {
    private static final ContactListInteractorImpl_Factory INSTANCE = new ContactListInteractorImpl_Factory();
  }
}
