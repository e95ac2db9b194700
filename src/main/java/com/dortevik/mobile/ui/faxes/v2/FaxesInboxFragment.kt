package com.dortevik.mobile.ui.faxes.v2

import androidx.fragment.app.viewModels
import com.dortevik.mobile.ui.faxes.v2.viewmodels.BaseFaxListViewModel
import com.dortevik.mobile.ui.faxes.v2.viewmodels.FaxListInboxViewModel

/**
 * The Inbox tab: the faxes received in the selected box.
 */
class FaxesInboxFragment : AbsFaxListFragment() {
    private val viewModel by viewModels<FaxListInboxViewModel>()

    override fun getViewModel(): BaseFaxListViewModel = viewModel
}
