/*
 * Supplies BookContactsRemoteDataSourceImpl instances to Dagger from a provider of the IO
 * CoroutineDispatcher. Each get call resolves the provider and passes the dispatcher to
 * newInstance, which calls the constructor. create wraps a provider in a factory, and newInstance
 * builds from a dispatcher already at hand.
 */
package com.dortevik.android.asl.bookcontacts.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class BookContactsRemoteDataSourceImpl_Factory implements Factory<BookContactsRemoteDataSourceImpl> {
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public BookContactsRemoteDataSourceImpl_Factory(
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public BookContactsRemoteDataSourceImpl get() {
    // No instance is cached here, so each call yields a new data source.
    return newInstance(ioDispatcherProvider.get());
  }

  public static BookContactsRemoteDataSourceImpl_Factory create(
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new BookContactsRemoteDataSourceImpl_Factory(ioDispatcherProvider);
  }

  public static BookContactsRemoteDataSourceImpl newInstance(CoroutineDispatcher ioDispatcher) {
    return new BookContactsRemoteDataSourceImpl(ioDispatcher);
  }
}
