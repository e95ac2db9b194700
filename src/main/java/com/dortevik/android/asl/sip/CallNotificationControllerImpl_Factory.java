/*
 * Dagger factory for the notification controller: each get() builds a new controller through its
 * no-argument constructor, and each controller runs its own queue.
 */
package com.dortevik.android.asl.sip;

import dagger.internal.Factory;

public final class CallNotificationControllerImpl_Factory implements Factory<CallNotificationControllerImpl> {
  @Override
  public CallNotificationControllerImpl get() {
    return newInstance();
  }

  /**
   * One shared factory, created when the holder class is first loaded.
   */
  public static CallNotificationControllerImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CallNotificationControllerImpl newInstance() {
    return new CallNotificationControllerImpl();
  }

  private static final class InstanceHolder {
    private static final CallNotificationControllerImpl_Factory INSTANCE = new CallNotificationControllerImpl_Factory();
  }
}
