package com.dortevik.android.asl.managers.interfaces;

import com.dortevik.android.asl.dto.CallInitialInfoDto;
import com.dortevik.android.asl.models.CallLogItemModel;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.NumberModel;
import com.dortevik.android.asl.models.webapi.ExtensionsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ICommonContactsManager {

    int DEFAULT_GET_CONTACTS_REQUEST_CODE = -1;
    String EXTENSION_PHONE_TYPE = "Extension";

    /**
     * Flags that narrow contact queries. The no-argument constructor leaves every flag false.
     */
    class FilterConditions {
        /**
         * Fields are package-private. Outside the package, only withDirectNumbers and
         * withSharedContacts can change after construction.
         */
        boolean withDuplicates;
        boolean withEmails;
        boolean withOrganizations;
        boolean withExtensions;
        boolean withDirectNumbers;
        boolean withPersonalContacts;
        boolean withLabels;
        boolean hasPhoneNumber;
        boolean withSharedContacts;

        public boolean withDuplicates() {
            return withDuplicates;
        }

        public boolean withEmails() {
            return withEmails;
        }

        public boolean withOrganizations() {
            return withOrganizations;
        }

        public boolean withExtensions() {
            return withExtensions;
        }

        public boolean hasPhoneNumber() {
            return hasPhoneNumber;
        }

        public boolean withDirectNumbers() {
            return withDirectNumbers;
        }

        public boolean withPersonalContacts() {
            return withPersonalContacts;
        }

        public boolean withLabels() {
            return withLabels;
        }

        public boolean withSharedContacts() {
            return withSharedContacts;
        }

        public FilterConditions() {}

        /**
         * All eight arguments are booleans, so swapping two still compiles. This constructor
         * leaves withSharedContacts false; set it with setWithSharedContacts.
         */
        public FilterConditions(boolean withDuplicates, boolean withEmails, boolean withOrganizations,
                                boolean withExtensions, boolean withDirectNumbers, boolean withPersonalContacts,
                                boolean withLabels, boolean hasPhoneNumber) {
            this.withDuplicates = withDuplicates;
            this.withEmails = withEmails;
            this.withOrganizations = withOrganizations;
            this.withExtensions = withExtensions;
            this.withDirectNumbers = withDirectNumbers;
            this.withPersonalContacts = withPersonalContacts;
            this.withLabels = withLabels;
            this.hasPhoneNumber = hasPhoneNumber;
        }

        public void setWithDirectNumbers(boolean withDirectNumbers) {
            this.withDirectNumbers = withDirectNumbers;
        }

        /**
         * The parameter is named withPublicContacts, but it sets withSharedContacts.
         */
        public void setWithSharedContacts(boolean withPublicContacts) {
            this.withSharedContacts = withPublicContacts;
        }
    }

    enum SortType {
        NONE, // can be used for boost performance, when contacts already sorted (e.g. they come from the cache)
        ALPHABET,
        ALPHABET_SORT_KEY
    }

    /**
     * Apply forward to extensions for contacts from addressbook
     * also clear extensions list for contacts from extension mapping (isolated extension mode)
     *
     * @param contacts list of contacts to apply filter
     */
    void applyIsolatedExtensionConstraints(List<ContactModel> contacts);

    ContactModel createAnonymousContactModel();

    /**
     * This method should return ContactModel from local storage(cache) that has the direct phone which passed as parameter
     *
     * @param number
     * @return - ContactModel or null
     */
    ContactModel getAddressBookContactByDirectNumber(String number);

    /**
     * All numbers list from address book with contacts
     *
     * @param includeExt - true/false
     * @return - HashMap<String, ContactModel>
     */
    HashMap<String, ContactModel> getAllNumbersWithContacts(boolean includeExt);

    /**
     * Contact by id
     *
     * @param id     - conactId
     * @param number -  number
     * @return - ContactModel
     */
    ContactModel getContact(Long id, String number);

    /**
     * Takes a primitive long id, while getContact takes a boxed Long.
     */
    void getContactAsync(String number, long id, String name);

    /**
     * Contacts matching the filter, sorted by sortType
     *
     * @param filter to add clause to query
     * @param filterConditions conditions to apply
     * @param sortType sort order
     */
    ArrayList<ContactModel> getContacts(String filter, FilterConditions filterConditions, SortType sortType);

    /**
     * Contacts matching the number
     *
     * @param number  number
     * @param forceRefresh - true/false
     */
    ArrayList<ContactModel> getContactsByNumber(String number, boolean forceRefresh);

    /**
     * Asynchronous version of getContactsByNumber()
     */
    void getContactsByNumberAsync(String number,
                                  boolean forceRefresh, boolean withDuplicates, boolean skipPersonalContacts);

    /**
     * Searches the caller-supplied extension list. CallLogConverter passes
     * getExtensionsForAccount(true) here and uses only the first match.
     */
    List<ExtensionsModel.Extension> getExtensionByNumber(String number, boolean forceRefresh,
                                                         ArrayList<ExtensionsModel.Extension> extensions);

    /**
     * This overload takes a personal-contacts flag instead of an extension list.
     */
    List<ExtensionsModel.Extension> getExtensionByNumber(String number, boolean forceRefresh,
                                                         boolean withPersonalContacts);

    /**
     * requestCode is returned with the result. DEFAULT_GET_CONTACTS_REQUEST_CODE is -1.
     */
    void getFilteredContactsAsync(String filter,
                                  final FilterConditions filterConditions, SortType sortType,
                                  int requestCode);

    void insertBridgeNumberContactAsync(String bridgeNumber, String displayName);

    /**
     * In mode isolated extension we use addressbook as main source for contacts,
     * but we shouldn't use phone numbers from addressbook contacts for calllog mapping.
     *
     * @param from - incoming call model or other
     * @return isolated extension mode or not
     */
    boolean needApplyIsolatedExtensionConstraintsToCallDetails(List<CallLogItemModel> from);

    void updateBridgeNumberContactAsync();

    /**
     * This method should return Contact with directPhone number if it present at phones list
     * in case when it is not Contact for it won't be created and null will be returned
     *
     * @param contactModel - model
     * @return - NumberModel or null
     */
    NumberModel getDirectNumber(ContactModel contactModel);

    /**
     * Returns modified contact model:
     * Extensions removed if isolated extension
     * Otherwise ignored
     * @param contactModel base model
     * @return extensions removed or same contact model
     */
    ContactModel dropExtensionNumbersIfIsolatedExtension(ContactModel contactModel);

    /**
     * Fetches call initial info from CallLog
     * @param callLogId callId
     * @return call starting info
     */
    CallInitialInfoDto getCallInitialInfo(String callLogId);

}
