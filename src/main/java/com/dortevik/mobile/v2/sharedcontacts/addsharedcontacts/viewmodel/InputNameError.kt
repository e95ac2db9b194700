package com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel

/**
 * Why the entered name can't be used: another shared contact already has it.
 */
enum class InputNameError {
    ALREADY_USED
}
