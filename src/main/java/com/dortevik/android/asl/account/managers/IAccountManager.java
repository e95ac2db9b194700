/*
 * Declares the account store's contract: listing saved accounts, looking one up by phone number
 * and extension, choosing and updating the current account, changing passwords, and reading direct
 * numbers. The two updatePassword methods are Kotlin suspend functions in their Java form, so
 * Kotlin code calls them with only the visible String arguments.
 */
package com.dortevik.android.asl.account.managers;

import com.dortevik.android.asl.errorhandling.domain.Result;
import com.dortevik.android.asl.managers.directnumbers.models.DirectNumbersDomainModel;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.network.exceptions.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

public interface IAccountManager {

    String LAST_ACTIVE_ACCOUNT_LOGIN = "last_active_account_login";
    String LAST_ACTIVE_ACCOUNT_EXTENSION = "last_active_account_extension";

    List<AccountModel> getAllAccounts();

    List<AccountModel> getAllAccountsWithoutCredentials();

    AccountModel getAccount(String phoneNumber, String extension);

    AccountModel getCurrentAccount();

    /**
     * The Continuation parameter and Object return are how a suspend function looks from Java; the
     * Object is either the Result or the coroutine suspension marker, so calling it from Java
     * means handling that marker.
     */
    Object updatePassword(String newPassword, Continuation<? super Result<Void>> continuation);

    /**
     * Takes the same account id, user id and password as AccountAPI.changePassword and gives the
     * same Result<Void>.
     */
    Object updatePassword(String newPassword, String accountId, String userId, Continuation<? super Result<Void>> continuation);

    void updateCallingMode(AccountModel.CallMode callMode);
    void requestAccount();
    void requestAccountFullCredentials();
    boolean isAccountRequestInProgress();
    AccountModel getCurrentAccountSip();
    AccountModel getCurrentAccountFullCredentials();
    void setCurrentAccount(AccountModel account);
    boolean updateAccount(AccountModel account);
    boolean updateAccountFullCredentials(AccountModel account);
    boolean removeAccount(AccountModel account);

    /**
     * Reports failure by throwing, unlike getDirectNumbers, which returns it inside a Result.
     */
    ArrayList<String> getOwnDirectNumbers() throws IOException, NetworkException;

    /**
     * Requests the direct numbers list asynchronously.
     */
    void getDirectNumbersAsync();

    /**
     * Returns direct number list only if it's previously stored in memory.
     */
    DirectNumbersDomainModel getDirectNumbersLocal();

    /**
     * Request direct numbers list and wait until the response is received
     */
    Result<DirectNumbersDomainModel> getDirectNumbers();
}
