package com.dortevik.mobile.utilities

/**
 * The legal documents the app links to.
 */
enum class LegalType {
    Terms,
    Eula,
    Privacy,
    Emergency
}
