package com.dortevik.mobile.ui.settings

/**
 * A preference title that the screen resolves to text: [resName] names which text, and
 * [formatValue] is the value to show in it, if any.
 */
data class ResourceTextVO(
    val resName: String,
    val formatValue: String? = null
) {
    val resourceType: String
        get() = resName

    val value: String?
        get() = formatValue
}
