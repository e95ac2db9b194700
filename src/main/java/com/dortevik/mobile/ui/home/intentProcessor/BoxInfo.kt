package com.dortevik.mobile.ui.home.intentProcessor

/**
 * A messaging box: its id and the phone number (DID) it serves.
 */
data class BoxInfo(val boxId: String, val boxNumber: String)
