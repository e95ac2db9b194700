/*
 * Supplies BookContactsLocalDataSourceImpl instances to Dagger from a provider of the IO
 * CoroutineDispatcher. Each get call resolves the provider and builds a new instance through
 * newInstance. create wraps a provider in a factory, and newInstance builds directly from a
 * dispatcher the caller already holds.
 */
package com.dortevik.android.asl.bookcontacts.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class BookContactsLocalDataSourceImpl_Factory implements Factory<BookContactsLocalDataSourceImpl> {
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public BookContactsLocalDataSourceImpl_Factory(
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public BookContactsLocalDataSourceImpl get() {
    // The dispatcher is fetched on every call, so the provider's own binding decides whether
    // instances share one dispatcher.
    return newInstance(ioDispatcherProvider.get());
  }

  public static BookContactsLocalDataSourceImpl_Factory create(
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new BookContactsLocalDataSourceImpl_Factory(ioDispatcherProvider);
  }

  public static BookContactsLocalDataSourceImpl newInstance(CoroutineDispatcher ioDispatcher) {
    return new BookContactsLocalDataSourceImpl(ioDispatcher);
  }
}
