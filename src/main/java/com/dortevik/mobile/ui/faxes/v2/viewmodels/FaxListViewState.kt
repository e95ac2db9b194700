package com.dortevik.mobile.ui.faxes.v2.viewmodels

import androidx.annotation.DrawableRes
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxDomainModel
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * The faxes of one tab (inbox or sent) in the selected box, newest first, and which of them are
 * selected while the selection mode is on.
 */
data class FaxListViewState(
    val faxes: List<FaxVO> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    val isLoaded: Boolean = false
) : ViewState {
    val isEmpty: Boolean
        get() = isLoaded && faxes.isEmpty()
}

/**
 * One fax row: the other party's name (or number when unknown), its number, when the fax came or
 * went, its page count, its sending status (sent faxes) and whether it is still unread.
 */
data class FaxVO(
    val id: String,
    val type: FaxDomainModel.Type,
    val name: String,
    val number: String,
    val date: Long,
    val pages: Int,
    val status: String?,
    val isUnread: Boolean,
    @DrawableRes val iconId: Int
)
