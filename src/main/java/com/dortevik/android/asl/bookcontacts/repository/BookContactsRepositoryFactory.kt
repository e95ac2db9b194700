/*
 * Builds a BookContactsRepository from concrete local and remote data sources and model mappers.
 */
package com.dortevik.android.asl.bookcontacts.repository

import com.dortevik.android.asl.bookcontacts.impl.BookContactsLocalDataSourceImpl
import com.dortevik.android.asl.bookcontacts.impl.BookContactsRemoteDataSourceImpl
import com.dortevik.android.asl.bookcontacts.mappers.LocalModelsMapperImpl
import com.dortevik.android.asl.bookcontacts.mappers.RemoteModelsMapperImpl

import kotlinx.coroutines.Dispatchers

class BookContactsRepositoryFactory {

    companion object {

        /**
         * Every call builds a new repository with fresh data sources and mappers; nothing is
         * cached or shared between calls. Being JvmStatic, it can be called from Java as
         * BookContactsRepositoryFactory.create().
         */
        @JvmStatic
        fun create(): BookContactsRepository {

            // Both data sources receive Dispatchers.IO as their coroutine dispatcher.
            val localDataSource = BookContactsLocalDataSourceImpl(Dispatchers.IO)
            val remoteDataSource = BookContactsRemoteDataSourceImpl(Dispatchers.IO)
            return BookContactsRepositoryImpl(
                localDataSource = localDataSource,
                remoteDataSource = remoteDataSource,
                localModelsMapper = LocalModelsMapperImpl(),
                remoteModelsMapper = RemoteModelsMapperImpl()
            )
        }
    }

}
