package com.dortevik.mobile.ui.company.models

import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus

// ViewObject for company contacts
class CompanyContactVO(val extensionContact: Contact.Extension, val presenceStatus: PresenceStatus)
