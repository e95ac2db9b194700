package com.dortevik.mobile.di.app;

import dagger.internal.Factory;

public final class BaseRouterImpl_Factory implements Factory<BaseRouterImpl> {
  @Override
  public BaseRouterImpl get() {
    return newInstance();
  }

  /**
   * With no dependencies, one shared factory is enough; get still builds a new router each time.
   */
  public static BaseRouterImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BaseRouterImpl newInstance() {
    return new BaseRouterImpl();
  }

  private static final class InstanceHolder {
    private static final BaseRouterImpl_Factory INSTANCE = new BaseRouterImpl_Factory();
  }
}
