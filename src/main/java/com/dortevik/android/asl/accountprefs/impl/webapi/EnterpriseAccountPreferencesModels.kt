/*
 * Joins first and last name with one space; a null part becomes empty text, so two nulls give a
 * single space.
 */
package com.dortevik.android.asl.accountprefs.impl.webapi

val EnterpriseAccountPrefsModel.fullName: String
    get() = (firstName ?: "") + " " + (lastName ?: "")
