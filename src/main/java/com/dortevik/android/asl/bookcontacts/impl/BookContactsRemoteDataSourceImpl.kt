/*
 * Loads a phone book list and a book's contacts from the web API and posts a new book contact.
 * Each call runs on the injected dispatcher. All three use one Retrofit service, built when the
 * instance is created.
 */
package com.dortevik.android.asl.bookcontacts.impl

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.bookcontacts.apis.BookContactsRemoteDataSource
import com.dortevik.android.asl.bookcontacts.webapi.PhoneBooksApi
import com.dortevik.android.asl.bookcontacts.webapi.models.PhoneBookContactsWebModel
import com.dortevik.android.asl.bookcontacts.webapi.models.PhoneBooksResponse
import com.dortevik.android.asl.managers.web.WebAPIHelper

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class BookContactsRemoteDataSourceImpl @Inject constructor(
    private val ioDispatcher: CoroutineDispatcher
) : BookContactsRemoteDataSource {

    private val di = ApiServiceDI()
    /**
     * The service is built once per instance from the web URL and interceptors held by
     * ApiServiceDI, with the interceptor list spread as varargs, so later changes to that list do
     * not reach it.
     */
    private val apiService =
        WebAPIHelper.getInstance().getRetrofit(di.webUrl, *di.interceptors.toTypedArray())
            .create(PhoneBooksApi::class.java)

    override suspend fun getPhoneBooks(accountId: String): PhoneBooksResponse {
        // withContext moves the network call onto the injected dispatcher, and the API result
        // comes back unchanged; any exception it throws reaches the caller.
        return withContext(ioDispatcher) {
            apiService.getPhoneBooks(accountId)
        }
    }

    override suspend fun getPhoneBookContacts(
        accountId: String, bookId: String
    ): PhoneBookContactsWebModel {
        return withContext(ioDispatcher) {
            apiService.getPhoneBookContacts(accountId, bookId)
        }
    }

    override suspend fun addBookContact(
        accountId: String, bookId: String, bookName: String, number: String, contactName: String
    ): PhoneBookContactsWebModel {
        return withContext(ioDispatcher) {
            // The request body wraps exactly one contact holding one number. Adding "Ann" at "555"
            // to book "b1" sends book id "b1", its name and the account id, with contacts [Ann:
            // ["555"]].
            val model = PhoneBookContactsWebModel(
                data = PhoneBookContactsWebModel.PhoneBookData(
                    id = bookId, name = bookName, accountId = accountId, contacts = listOf(
                        PhoneBookContactsWebModel.Entity(
                            name = contactName, number = listOf(number)
                        )
                    )
                )
            )
            // The returned model is whatever the server answers, not the model sent.
            apiService.addPhoneBookContact(accountId, bookId, model)
        }
    }

}
