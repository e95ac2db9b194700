/*
 * Adds contact searches across the address book and messaging numbers, with a synchronous map
 * result and an async query form, plus listing the account's extensions.
 */
package com.dortevik.android.asl.managers.interfaces;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.webapi.ExtensionsModel;

import java.util.ArrayList;
import java.util.Map;

public interface IContactsManager extends ICommonContactsManager {

    Map<String, ContactModel> searchContactsInAddressBookAndMessagingDids(Map<String, ContactModel> localContactsToMessagingPeers);

    void searchContactsInAddressBookAndMessagingDidsAsync(String query, Map<String, ContactModel> localContactsToMessagingPeers);

    /**
     * CallLogConverter calls this with true in isolated-extension mode and feeds the result to
     * getExtensionByNumber.
     */
    ArrayList<ExtensionsModel.Extension> getExtensionsForAccount(boolean isIsolatedExtensions);
}
