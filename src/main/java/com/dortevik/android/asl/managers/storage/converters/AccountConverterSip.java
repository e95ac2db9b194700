package com.dortevik.android.asl.managers.storage.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.dortevik.android.asl.managers.storage.DataCorruptedException;
import com.dortevik.android.asl.managers.storage.EncryptionFailException;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.utils.SystemUtils;

/**
 * Adds the encrypted SIP password to the columns written and read by AccountConverter. The
 * password is encrypted with the row's login, like the account password.
 */
public class AccountConverterSip extends AccountConverter {

    @Override
    public ContentValues convert(ModelInterface accountRaw) {
        ContentValues values = super.convert(accountRaw);
        AccountModel account = (AccountModel) accountRaw;
        // A model without a SIP password leaves the stored one in place on update.
        if (account.getSipPassword() != null) {
            values.put("account_sip_password", SystemUtils.encryptData(account.getSipPassword(), account.getLogin()));
        }
        return values;
    }

    @Override
    public ModelInterface convert(Cursor cursor) throws DataCorruptedException, EncryptionFailException {
        AccountModel account = (AccountModel) super.convert(cursor);
        // Only active accounts load the SIP password. A row without one is an account whose
        // device is not set up yet and is returned without it.
        if (cursor != null && account.isActive()) {
            int index = cursor.getColumnIndex("account_sip_password");
            String encryptedSipPassword = index < 0 ? null : cursor.getString(index);
            if (encryptedSipPassword != null) {
                String sipPassword = SystemUtils.decryptData(encryptedSipPassword, account.getLogin());
                if (sipPassword == null) {
                    throw new EncryptionFailException("SIP password can't be decrypted");
                }
                account.setSipPassword(sipPassword);
            }
        }
        return account;
    }
}
