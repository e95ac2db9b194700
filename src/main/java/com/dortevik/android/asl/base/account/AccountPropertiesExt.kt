package com.dortevik.android.asl.base.account

import com.dortevik.android.asl.models.AccountModel

/**
 * Same as getAccountProperties: null unless the account has all five identifiers.
 */
val AccountModel?.accountProperties: AccountProperties?
    get() = getAccountProperties()

/**
 * getAccountProperties with the account passed as an argument. Its JVM name differs from the
 * accountProperties getter above, which has the same signature.
 */
@JvmName("getAccountPropertiesOf")
fun getAccountProperties(account: AccountModel?): AccountProperties? = account.getAccountProperties()

/**
 * The account's SIP address, "user@realm", after the prefix (e.g. "sip:"). Empty without an
 * account or SIP user.
 */
fun AccountModel?.generateAccountSipName(prefix: String = ""): String {
    val account = this ?: return ""
    val sipLogin = account.sipLogin
    if (sipLogin.isNullOrEmpty()) {
        return ""
    }
    val realm = account.sipRealm
    return if (realm.isNullOrEmpty()) "$prefix$sipLogin" else "$prefix$sipLogin@$realm"
}

/**
 * generateAccountSipName with the account passed as an argument.
 */
@JvmName("generateAccountSipNameFor")
fun generateAccountSipName(account: AccountModel?, prefix: String = ""): String =
    account.generateAccountSipName(prefix)
