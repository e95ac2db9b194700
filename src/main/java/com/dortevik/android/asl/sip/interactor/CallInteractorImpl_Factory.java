/*
 * Dagger factory for the call interactor: each get() or newInstance() returns a new
 * CallInteractorImpl.
 */
package com.dortevik.android.asl.sip.interactor;

import dagger.internal.Factory;

public final class CallInteractorImpl_Factory implements Factory<CallInteractorImpl> {
  @Override
  public CallInteractorImpl get() {
    return newInstance();
  }

  /**
   * The same factory instance every time, created when the holder class is first loaded.
   */
  public static CallInteractorImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CallInteractorImpl newInstance() {
    return new CallInteractorImpl();
  }

  private static final class InstanceHolder {
    private static final CallInteractorImpl_Factory INSTANCE = new CallInteractorImpl_Factory();
  }
}
