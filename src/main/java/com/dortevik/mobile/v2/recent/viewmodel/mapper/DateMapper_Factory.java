/*
 * Builds DateMapper from a Context provider. get resolves the context and hands it to newInstance,
 * which calls the constructor, so each call returns a new mapper.
 */
package com.dortevik.mobile.v2.recent.viewmodel.mapper;

import android.content.Context;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DateMapper_Factory implements Factory<DateMapper> {
  private final Provider<Context> contextProvider;

  public DateMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DateMapper get() {
    return newInstance(contextProvider.get());
  }

  public static DateMapper_Factory create(Provider<Context> contextProvider) {
    return new DateMapper_Factory(contextProvider);
  }

  public static DateMapper newInstance(Context context) {
    return new DateMapper(context);
  }
}
