package com.dortevik.mobile.v2.recent.view.calllog

sealed class CalllogUserAction {
    /**
     * The info button of the row at [position] was tapped.
     */
    data class InfoClickedAction(val position: Int) : CalllogUserAction()

    /**
     * The list was scrolled to its end.
     */
    object LoadMoreAction : CalllogUserAction()
}
