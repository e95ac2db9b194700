/*
 * Wraps the GET response, whose preferences sit under a nullable data field.
 */
package com.dortevik.android.asl.accountprefs.impl.webapi

class EnterpriseAccountPrefsResponse(
    val data: EnterpriseAccountPrefsModel?
)
