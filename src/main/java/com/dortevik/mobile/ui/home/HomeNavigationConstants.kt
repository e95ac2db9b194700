/*
 * Intent action strings that IntentProcessor matches to choose a screen or a permission
 * explanation, so any sender must use exactly these strings.
 */
package com.dortevik.mobile.ui.home

const val NEED_SHOW_CALL_PERMISSION_EXPLANATION = "com.voxter.mobile.NEED_SHOW_CALL_PERMISSION_EXPLANATION"
const val NEED_SHOW_BLUETOOTH_PERMISSION_EXPLANATION = "com.voxter.mobile.NEED_SHOW_BLUETOOTH_PERMISSION_EXPLANATION"

const val VIEW_CHAT_ACTION = "com.voxter.mobile.VIEW_CHAT"
const val VIEW_MESSAGING_ACTION = "com.voxter.mobile.VIEW_MESSAGING"
const val VIEW_CALL_LOGS_ACTION = "com.voxter.mobile.VIEW_CALL_LOGS"
const val VIEW_MSG_PREFS_ACTION = "com.voxter.mobile.VIEW_MSG_PREFERENCES"
const val VIEW_ACTIVE_CALL = "com.voxter.mobile.VIEW_ACTIVE_CALL"
const val VIEW_MORE_TAB_ACTION = "com.voxter.mobile.VIEW_MORE_TAB"
const val VIEW_VOICEMAILS_ACTION = "com.voxter.mobile.VIEW_VOICEMAILS"
