/*
 * The contacts screen can be in one of four states; Loading carries the previously shown list
 * forward while a new fetch runs.
 */
package com.dortevik.mobile.ui.company.viewmodel

import com.dortevik.mobile.ui.company.models.CompanyContactVO

sealed class CompanyContactsState {
    object Empty : CompanyContactsState()
    object NotInitialized : CompanyContactsState()
    class Loading(val cachedContacts: List<CompanyContactVO>): CompanyContactsState()
    class Loaded(val contacts: List<CompanyContactVO>): CompanyContactsState()
}
