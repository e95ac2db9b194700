/*
 * User intents the contact picker screen sends its view model, each mapped to navigation.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactpicker

sealed class ContactPickerAction {
    object OpenDialpad : ContactPickerAction()
    object OpenContactSearch : ContactPickerAction()
    object Close : ContactPickerAction()
}
