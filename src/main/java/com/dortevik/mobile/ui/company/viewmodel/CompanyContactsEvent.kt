package com.dortevik.mobile.ui.company.viewmodel

/**
 * What the events receiver tells the company contacts screen: presence statuses changed, or the
 * contacts themselves were updated.
 */
internal sealed class CompanyContactsEvent {
    object ContactsStatusUpdated : CompanyContactsEvent()
    object NativeContactsUpdated : CompanyContactsEvent()
}
