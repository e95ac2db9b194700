/*
 * Dagger factory for the incoming call view model, which takes no arguments: create returns one
 * shared factory, built lazily on first use of InstanceHolder, and every get builds a new view
 * model.
 */
package com.dortevik.mobile.v2.call.callincoming.viewmodel;

import dagger.internal.Factory;

public final class IncomingCallViewModelImpl_Factory implements Factory<IncomingCallViewModelImpl> {
  @Override
  public IncomingCallViewModelImpl get() {
    return newInstance();
  }

  public static IncomingCallViewModelImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IncomingCallViewModelImpl newInstance() {
    return new IncomingCallViewModelImpl();
  }

  private static final class InstanceHolder {
    private static final IncomingCallViewModelImpl_Factory INSTANCE = new IncomingCallViewModelImpl_Factory();
  }
}
