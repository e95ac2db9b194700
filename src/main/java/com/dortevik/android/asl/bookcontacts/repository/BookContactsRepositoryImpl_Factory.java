/*
 * Builds BookContactsRepositoryImpl objects for Dagger from four providers: the local and remote
 * contact data sources and the local and remote model mappers. The constructor only stores the
 * providers, and they are resolved only inside get, so nothing is created until an instance is
 * requested. get passes the four resolved values to newInstance in the order the repository
 * constructor takes them. create and the public constructor are two ways to build the same
 * factory.
 */
package com.dortevik.android.asl.bookcontacts.repository;

import com.dortevik.android.asl.bookcontacts.apis.BookContactsLocalDataSource;
import com.dortevik.android.asl.bookcontacts.apis.BookContactsRemoteDataSource;
import com.dortevik.android.asl.bookcontacts.mappers.LocalModelsMapper;
import com.dortevik.android.asl.bookcontacts.mappers.RemoteModelsMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookContactsRepositoryImpl_Factory implements Factory<BookContactsRepositoryImpl> {
  private final Provider<BookContactsLocalDataSource> localDataSourceProvider;

  private final Provider<BookContactsRemoteDataSource> remoteDataSourceProvider;

  private final Provider<LocalModelsMapper> localModelsMapperProvider;

  private final Provider<RemoteModelsMapper> remoteModelsMapperProvider;

  public BookContactsRepositoryImpl_Factory(
      Provider<BookContactsLocalDataSource> localDataSourceProvider,
      Provider<BookContactsRemoteDataSource> remoteDataSourceProvider,
      Provider<LocalModelsMapper> localModelsMapperProvider,
      Provider<RemoteModelsMapper> remoteModelsMapperProvider) {
    this.localDataSourceProvider = localDataSourceProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.localModelsMapperProvider = localModelsMapperProvider;
    this.remoteModelsMapperProvider = remoteModelsMapperProvider;
  }

  @Override
  public BookContactsRepositoryImpl get() {
    // Each provider is asked once per call, left to right; any sharing of data sources or mappers
    // between repositories comes from how those providers are bound, not from this factory.
    return newInstance(localDataSourceProvider.get(), remoteDataSourceProvider.get(), localModelsMapperProvider.get(), remoteModelsMapperProvider.get());
  }

  public static BookContactsRepositoryImpl_Factory create(
      Provider<BookContactsLocalDataSource> localDataSourceProvider,
      Provider<BookContactsRemoteDataSource> remoteDataSourceProvider,
      Provider<LocalModelsMapper> localModelsMapperProvider,
      Provider<RemoteModelsMapper> remoteModelsMapperProvider) {
    return new BookContactsRepositoryImpl_Factory(localDataSourceProvider, remoteDataSourceProvider, localModelsMapperProvider, remoteModelsMapperProvider);
  }

  /**
   * Builds a repository from collaborators that already exist, bypassing the providers; the
   * argument order must match the repository constructor.
   */
  public static BookContactsRepositoryImpl newInstance(BookContactsLocalDataSource localDataSource,
      BookContactsRemoteDataSource remoteDataSource, LocalModelsMapper localModelsMapper,
      RemoteModelsMapper remoteModelsMapper) {
    return new BookContactsRepositoryImpl(localDataSource, remoteDataSource, localModelsMapper, remoteModelsMapper);
  }
}
