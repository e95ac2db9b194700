/*
 * Builds ResourceUtilsImpl instances for Dagger from the Context a provider supplies. Each get
 * call asks the provider again and returns a fresh object. newInstance lets callers build one
 * directly from a Context.
 */
package com.dortevik.mobile.utilities.resource;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResourceUtilsImpl_Factory implements Factory<ResourceUtilsImpl> {
  private final Provider<Context> appContextProvider;

  public ResourceUtilsImpl_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ResourceUtilsImpl get() {
    return newInstance(appContextProvider.get());
  }

  public static ResourceUtilsImpl_Factory create(Provider<Context> appContextProvider) {
    return new ResourceUtilsImpl_Factory(appContextProvider);
  }

  public static ResourceUtilsImpl newInstance(Context appContext) {
    return new ResourceUtilsImpl(appContext);
  }
}
