/*
 * Builds CalllogsMapper from providers of RecentsFactory and DetailsFactory. create and the
 * constructor store the providers. get resolves both in constructor order and passes them to
 * newInstance, which calls the mapper's constructor.
 */
package com.dortevik.mobile.v2.recent.viewmodel.mapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CalllogsMapper_Factory implements Factory<CalllogsMapper> {
  private final Provider<RecentsFactory> recentsFactoryProvider;
  private final Provider<DetailsFactory> detailsFactoryProvider;

  public CalllogsMapper_Factory(Provider<RecentsFactory> recentsFactoryProvider, Provider<DetailsFactory> detailsFactoryProvider) {
    this.recentsFactoryProvider = recentsFactoryProvider;
    this.detailsFactoryProvider = detailsFactoryProvider;
  }

  @Override
  public CalllogsMapper get() {
    // A new mapper is returned on each call.
    return newInstance(recentsFactoryProvider.get(), detailsFactoryProvider.get());
  }

  public static CalllogsMapper_Factory create(Provider<RecentsFactory> recentsFactoryProvider, Provider<DetailsFactory> detailsFactoryProvider) {
    return new CalllogsMapper_Factory(recentsFactoryProvider, detailsFactoryProvider);
  }

  /**
   * Static, so the mapper can be built straight from existing factories.
   */
  public static CalllogsMapper newInstance(RecentsFactory recentsFactory, DetailsFactory detailsFactory) {
    return new CalllogsMapper(recentsFactory, detailsFactory);
  }
}
