/*
 * Creates RecentsFactory, which takes no dependencies. One factory object from InstanceHolder
 * serves every create call, yet get builds a new RecentsFactory each time.
 */
package com.dortevik.mobile.v2.recent.viewmodel.mapper;

import dagger.internal.Factory;

public final class RecentsFactory_Factory implements Factory<RecentsFactory> {
  @Override
  public RecentsFactory get() {
    return newInstance();
  }

  public static RecentsFactory_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RecentsFactory newInstance() {
    return new RecentsFactory();
  }

  /**
   * The holder class loads only on the first create, so the shared instance is made lazily and
   * thread-safely by class initialization.
   */
  private static final class InstanceHolder {
    private static final RecentsFactory_Factory INSTANCE = new RecentsFactory_Factory();
  }
}
