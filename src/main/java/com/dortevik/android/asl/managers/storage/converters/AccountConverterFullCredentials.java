/*
 * Adds an encrypted password column to the columns that the parent converter handles. On write,
 * the password of a non-SSO account is encrypted with its login as the key input. On read, it is
 * decrypted again only for active non-SSO accounts, after the parent conversion has filled in the
 * login that decryption needs.
 */
package com.dortevik.android.asl.managers.storage.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.dortevik.android.asl.managers.storage.DataCorruptedException;
import com.dortevik.android.asl.managers.storage.EncryptionFailException;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.utils.SystemUtils;

public class AccountConverterFullCredentials extends AccountConverterSip {

    @Override
    public ContentValues convert(ModelInterface accountRaw) {
        ContentValues values = super.convert(accountRaw);
        AccountModel account = (AccountModel) accountRaw;
        // SSO accounts get no password column in the returned values.
        if (!account.isSso()) {
            values.put("account_password", SystemUtils.encryptData(account.getPassword(), account.getLogin()));
        }
        return values;
    }

    @Override
    public ModelInterface convert(Cursor cursor) throws DataCorruptedException, EncryptionFailException {
        // super.convert must run first, because it fills in the login, active and SSO state that
        // the check and the decryption below depend on.
        AccountModel account = (AccountModel) super.convert(cursor);
        if (cursor != null && account.isActive() && !account.isSso()) {
            String encryptedPassword = cursor.getString(cursor.getColumnIndex("account_password"));
            // A missing stored password raises DataCorruptedException, and a failed decryption
            // raises EncryptionFailException, so callers can tell the two cases apart. Inactive
            // accounts come back with no password.
            if (encryptedPassword == null) {
                throw new DataCorruptedException("Account password corrupted");
            }
            String password = SystemUtils.decryptData(encryptedPassword, account.getLogin());
            if (password == null) {
                throw new EncryptionFailException();
            }
            account.setPassword(password);
        }
        return account;
    }
}
