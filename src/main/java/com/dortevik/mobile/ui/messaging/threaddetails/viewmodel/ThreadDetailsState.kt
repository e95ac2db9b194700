/*
 * Immutable view state carrying the members shown on the thread details screen.
 */
package com.dortevik.mobile.ui.messaging.threaddetails.viewmodel

import com.dortevik.mobile.viewmodelutils.ViewState

data class ThreadDetailsState(val threadMembers: ThreadMembersVO) : ViewState
