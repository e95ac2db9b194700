/*
 * Enum holding the two selection modes, single and multiple.
 */
package com.dortevik.mobile.ui.messaging.v2.threads.viewmodel

enum class SelectionMode {
    SINGLE,
    MULTIPLE,
}
