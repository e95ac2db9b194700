/*
 * Creates NavigationRouter instances for Dagger. Each get reads the Context provider and builds a
 * new router around that context, so the router holds whichever context the provider returns at
 * that moment.
 */
package com.dortevik.mobile.v2.recent;

import android.content.Context;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class NavigationRouter_Factory implements Factory<NavigationRouter> {
  private final Provider<Context> contextProvider;

  public NavigationRouter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NavigationRouter get() {
    return newInstance(contextProvider.get());
  }

  public static NavigationRouter_Factory create(Provider<Context> contextProvider) {
    return new NavigationRouter_Factory(contextProvider);
  }

  public static NavigationRouter newInstance(Context context) {
    return new NavigationRouter(context);
  }
}
