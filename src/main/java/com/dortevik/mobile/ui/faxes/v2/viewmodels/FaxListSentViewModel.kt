package com.dortevik.mobile.ui.faxes.v2.viewmodels

import com.dortevik.android.asl.faxes.v2.interactor.FaxListInteractor

class FaxListSentViewModel : BaseFaxListViewModel() {
    /**
     * This subclass only picks the sent fax type for the shared base logic.
     */
    override val faxType = FaxListInteractor.FaxType.SENT
}
