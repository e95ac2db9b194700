package com.dortevik.android.asl.events;

import com.dortevik.android.asl.models.AccountModel;

/**
 * The current account read with all its credentials, or null when no account is active.
 */
public class AccountFullCredentialsReadyEvent {

    private final AccountModel mAccount;

    public AccountFullCredentialsReadyEvent(AccountModel account) {
        mAccount = account;
    }

    public AccountModel getAccount() {
        return mAccount;
    }
}
