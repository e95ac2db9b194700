package com.dortevik.mobile.ui.faxes.v2

import androidx.fragment.app.viewModels
import com.dortevik.mobile.ui.faxes.v2.viewmodels.BaseFaxListViewModel
import com.dortevik.mobile.ui.faxes.v2.viewmodels.FaxListSentViewModel

/**
 * The Sent tab: the faxes sent from the selected box, with their sending status.
 */
class FaxesSentFragment : AbsFaxListFragment() {
    private val viewModel by viewModels<FaxListSentViewModel>()

    override fun getViewModel(): BaseFaxListViewModel = viewModel
}
