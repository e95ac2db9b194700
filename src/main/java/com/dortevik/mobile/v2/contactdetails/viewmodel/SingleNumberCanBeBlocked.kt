/*
 * Function object answering whether exactly one not-blocked number remains and the block-list
 * interactor reports it as AbilityToBlock.Allowed; the size check runs first, so index 0 is only
 * read when present.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import com.dortevik.android.asl.blocklists.domain.interactor.AbilityToBlock
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData

internal class SingleNumberCanBeBlocked(
    private val notBlockedNumbers: List<NumberData>,
    private val viewModel: ContactDetailsViewModel
) : () -> Boolean {
    override fun invoke(): Boolean {
        return notBlockedNumbers.size == 1 && viewModel.blockListInteractor.canBeBlocked(
            notBlockedNumbers[0].number
        ) == AbilityToBlock.Allowed
    }
}
