/*
 * Fax list view model that selects the inbox fax type for its base class.
 */
package com.dortevik.mobile.ui.faxes.v2.viewmodels

import com.dortevik.android.asl.faxes.v2.interactor.FaxListInteractor

class FaxListInboxViewModel : BaseFaxListViewModel() {
    override val faxType = FaxListInteractor.FaxType.INBOX
}
