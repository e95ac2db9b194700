/*
 * Builds DetailsFactory from a DateMapper provider. get resolves the mapper and passes it to
 * newInstance, which invokes the constructor. Every get gives a new DetailsFactory.
 */
package com.dortevik.mobile.v2.recent.viewmodel.mapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DetailsFactory_Factory implements Factory<DetailsFactory> {
  private final Provider<DateMapper> dateMapperProvider;

  public DetailsFactory_Factory(Provider<DateMapper> dateMapperProvider) {
    this.dateMapperProvider = dateMapperProvider;
  }

  @Override
  public DetailsFactory get() {
    return newInstance(dateMapperProvider.get());
  }

  public static DetailsFactory_Factory create(Provider<DateMapper> dateMapperProvider) {
    return new DetailsFactory_Factory(dateMapperProvider);
  }

  public static DetailsFactory newInstance(DateMapper dateMapper) {
    return new DetailsFactory(dateMapper);
  }
}
