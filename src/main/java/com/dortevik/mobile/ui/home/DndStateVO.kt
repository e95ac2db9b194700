/*
 * Pairs whether do-not-disturb is switched on with whether its control is usable.
 */
package com.dortevik.mobile.ui.home

class DndStateVO(
    val isChecked: Boolean,
    val isEnabled: Boolean
)
