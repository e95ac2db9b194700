/*
 * Re-saves a stored access token that no longer decrypts with the active account's number.
 * postponeMigrate reads the encrypted token from preferences and loads the active account's number
 * and extension. It then tries decryption keyed by that number, then by each DIRECT number of the
 * account, and saves the first successful result through ApiTokenStore. migrate is empty, so
 * nothing happens unless postponeMigrate runs.
 */
package com.dortevik.android.asl.managers.storage.migration

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.models.PhoneNumberModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.FormattedNumberWrapper
import com.dortevik.android.asl.utils.SystemUtils

/**
 * A simple application database migration routine.
 * Re-saves the access token when it can only be decrypted with one of the account's DID numbers.
 */
class NewAccessTokenEncryptMigration : MigrationProcedure(), PostponedMigrationProcedure {

    override fun postponeMigrate(db: SQLiteDatabase, oldVersion: Int) {
        val manager: IPreferenceManager = ServiceManager.getInstance()
                .getManager("preference") as IPreferenceManager
        // With no stored token there is nothing to re-save, so the method returns before touching
        // the database.
        val encryptedApiToken = manager.getString(
                "access_token", null) ?: return

        // One cursor variable serves both queries; each try block closes the cursor it opened in
        // its own finally.
        var cursor: Cursor? = null
        var userNumber: String? = null
        var userExtension: String? = null


        try {
            cursor = db.rawQuery("SELECT * FROM account_table" +
                    " WHERE account_active =?", arrayOf("1"))
            // Only the first active row is read; any further rows with account_active = 1 are
            // ignored.
            if (cursor != null && cursor.moveToNext()) {
                userNumber = cursor.getString(cursor.getColumnIndex("account_number"))
                userExtension = cursor.getString(cursor.getColumnIndex("account_extension"))
            }
        } finally {
            cursor?.close()
        }

        if (userNumber == null || userExtension == null) {
            // No active account
            return
        }

        // Decryption is keyed by the account number in national format; a null result counts as
        // failure, and success means the token needs no change.
        val decryptedToken = SystemUtils.decryptData(
                encryptedApiToken, FormattedNumberWrapper.formatToNationalNumber(userNumber))

        ASLog.d("NewAccessTokenEncryptMigration: postponeMigrate: " +
                    "decrypt token using SPN number = $userNumber, " +
                    "token decrypted = ${decryptedToken != null}")

        if (decryptedToken != null) {
            // Successfully decrypted
            return
        }

        try {
            // Direct numbers are matched on both number and extension, so only numbers belonging
            // to the active account are tried.
            cursor = db.rawQuery(
                "SELECT * FROM direct_numbers_table" +
                        " WHERE account_number =?" +
                        " AND account_extension =?",
                arrayOf(userNumber, userExtension))

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val numberType = PhoneNumberModel.NumberType.fromInteger(
                            cursor.getInt(cursor.getColumnIndex(
                                    "number_type")))

                    // Rows of other number types are skipped without a decryption attempt.
                    if (numberType == PhoneNumberModel.NumberType.DIRECT) {
                        // Lookup a number\DID
                        val phoneNumber = cursor.getString(
                                cursor.getColumnIndex(
                                        "direct_number"))

                        // Try to decrypt with DID
                        val tokenByDID = SystemUtils.decryptData(
                                encryptedApiToken, FormattedNumberWrapper.formatToNationalNumber(phoneNumber))

                        ASLog.d("NewAccessTokenEncryptMigration: postponeMigrate: " +
                                    "decrypt token using DID number = $phoneNumber, " +
                                    "token decrypted = ${tokenByDID != null}")
                        if (tokenByDID != null) {
                            // The first DID that decrypts the token wins: the plain token is saved
                            // with the account number and the loop stops; if none succeeds, the
                            // stored token is left unchanged.
                            ApiTokenStore.saveAccessToken(tokenByDID, userNumber)
                            return
                        }
                    }
                }
            }
        } finally {
            cursor?.close()
        }
    }

    override fun migrate(db: SQLiteDatabase, oldVersion: Int) {
        // All work is done in postponeMigrate
    }
}
