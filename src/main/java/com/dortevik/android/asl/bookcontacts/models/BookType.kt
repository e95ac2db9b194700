/*
 * Maps book-type strings to enum constants, with UNKNOWN as the fallback.
 */
package com.dortevik.android.asl.bookcontacts.models

private const val COMPANY_VALUE = "company"
private const val SHARED_VALUE = "shared"
private const val UNKNOWN_VALUE = "unknown"

enum class BookType(val value: String) {
    COMPANY(COMPANY_VALUE),
    SHARED(SHARED_VALUE),
    UNKNOWN(UNKNOWN_VALUE);

    /**
     * This is an instance method, so it needs an existing constant to call it. "company" gives
     * COMPANY, "shared" gives SHARED, and any other string (including "unknown") gives UNKNOWN.
     */
    fun fromValue(value: String) : BookType = when (value) {
        COMPANY_VALUE -> COMPANY
        SHARED_VALUE -> SHARED
        else -> UNKNOWN
    }
}
