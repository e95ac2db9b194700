package com.dortevik.mobile.ui.login.updatepassword.viewmodel

/**
 * One password rule as shown to the user: not checked yet, met, or broken.
 */
enum class CheckState {
    NEUTRAL,
    CORRECT,
    ERROR
}
