/*
 * String helpers that hash text to a 32-character hex MD5 and turn a contact lookup key into a
 * lookup Uri, giving null for a null or empty key.
 */
package com.dortevik.android.asl.v2.mapper

import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils

import com.dortevik.android.asl.utils.ASLog

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.toMD5Hash(): String {
    return try {
        val md = MessageDigest.getInstance("MD5")
        val byte = this.toByteArray()
        md.update(byte, 0, byte.size)
        // BigInteger drops leading zeros, so a digest whose first byte is 0x0f prints only 31 hex
        // digits; the loop pads it back to 32.
        var md5Hash = BigInteger(1, md.digest()).toString(16)
        while (md5Hash.length < 32) {
            md5Hash = "0$md5Hash"
        }
        md5Hash
    } catch (e: NoSuchAlgorithmException) {
        ASLog.e("Can't get message", e)
        ""
    }
}

fun String?.toLookupUri(): Uri? = if (TextUtils.isEmpty(this)) {
    null
} else {
    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, this)
}
