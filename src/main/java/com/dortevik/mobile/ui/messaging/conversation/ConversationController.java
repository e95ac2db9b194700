package com.dortevik.mobile.ui.messaging.conversation;

import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.NumberModel;
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.mobile.ui.messaging.conversation.state.ConversationState;
import com.dortevik.mobile.ui.messaging.conversation.state.ConversationStateFactory;
import com.dortevik.mobile.ui.messaging.search.ISearchViewContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Owns the recipient list, the recipient cap and the draft text, and drives the state navigator.
 * It acts as both the contacts provider and the controller for that navigator.
 */
public class ConversationController implements ContactsProvider {

    /**
     * option key to save contacts in {@link Bundle}
     */
    private static final String SAVED_STATE_CONTACTS = ConversationController.class.getName() + ".contacts";
    /**
     * option key to save size of recipients list in {@link Bundle}
     */
    private static final String SAVED_STATE_MAX_RECIPIENTS_SIZE = ConversationController.class.getName() + ".max_recipients_size";

    /**
     * an instance of {@link ConversationNavigator} to provide correct navigation between states
     */
    private final ConversationNavigator mNavigator;
    /**
     * holds reference to view with search field
     */
    private final ISearchViewContainer mContainer;
    /**
     * holds a content for draft message
     */
    private String mDraftMessage = "";
    /**
     * holds an instance of {@link ContactsChangeListener} that is notified about changes of contacts list
     */
    private final ContactsChangeListener mContactsListener;
    /**
     * holds a list of added contacts. The insertion order is kept.
     */
    private final Map<String, ContactModel> mContacts = new LinkedHashMap<>();
    /**
     * holds max number of possible contacts
     */
    private int mMaxContacts = 10;

    public ConversationController(Context context, ConversationNavigator.ViewConfigurator configurator, ISearchViewContainer container, ContactsChangeListener contactsListener) {
        // The navigator constructor only stores references, so handing over this before the
        // remaining fields are assigned triggers no callback.
        mNavigator = new ConversationNavigator(context, container, new ConversationStateFactory(), configurator, this, this);
        mContainer = container;
        mContactsListener = contactsListener;
    }

    /**
     * {@code ConversationNavigator} provides correct navigation between states
     *
     * @return an instance of {@link ConversationNavigator}
     */
    public ConversationNavigator getNavigator() {
        return mNavigator;
    }

    /**
     * Adds a new {@link ContactModel} to the list if it satisfies {@link ConversationState#shouldSelectContact(String, ContactModel)} of current state,
     * associated with specified phone number {@code number}, list size doesn't grow above {@link #mMaxContacts}.
     * {@link ContactModel#getNumbers()} returns correct collection of numbers otherwise returns {@code false} as a result.
     * If contact was not a part of contacts' list than notifies {@link ContactsChangeListener} about changes.
     *
     * @param number a phone number that contains in {@code contact}
     * @param contact an instance instance of {@link ContactModel} that is selected as a contact to be added
     * @return {@code true} if contact is successfully chosen, {@code false otherwise}
     */
    public boolean addContact(String number, ContactModel contact) {
        boolean addContact = addContactInternal(number, contact);
        if (addContact) {
            // A single added contact is announced without animation.
            notifyContactsChange(false);
            return true;
        }
        return false;
    }

    /**
     * Replace current list of contacts with specified collection
     *
     * @param contacts a collection of new contacts to set
     */
    public void replaceContacts(Map<String, ContactModel> contacts) {
        // The batch add that follows reports with animation; if it adds nothing, the dropped
        // entries are reported here.
        boolean hadContacts = !mContacts.isEmpty();
        mContacts.clear();
        addContactsAndClear(contacts, true);
        if (hadContacts && mContacts.isEmpty()) {
            notifyContactsChange(true);
        }
    }

    /**
     * Adds all {@link ContactModel}s from the specified map to the current contacts list.
     * After adding notifies {@link #mContactsListener} about changes
     *
     * @param contacts a map with {@link ContactModel}s to add
     */
    public void addContacts(Map<String, ContactModel> contacts) {
        addContactsAndClear(contacts, false);
    }

    /**
     * Adds a list of contacts  and notify {@link #mContactsListener} about changes
     *
     * @param contacts a collection od contacts to add
     * @param animate {@code true} if {@link #mContactsListener} should animate changes, {@code false} otherwise
     */
    private void addContactsAndClear(Map<String, ContactModel> contacts, boolean animate) {
        boolean wasChanged = false;
        for (Map.Entry<String, ContactModel> entry : contacts.entrySet()) {
            // The non-short-circuit | makes every entry get tried even after one has been added;
            // || would skip the rest.
            wasChanged = wasChanged | addContactInternal(entry.getKey(), entry.getValue());
        }
        // One notification covers the whole batch.
        if (wasChanged) {
            notifyContactsChange(animate);
        }
    }

    /**
     * Stores contact to {@link #mContacts} if it satisfies predicates of {@link #shouldProcessSelectedContact(String, ContactModel)}
     *
     * @param rawNumber a phone number that contains in {@code contact}
     * @param contact an instance of {@link ContactModel} that is selected as a contact to be added
     * @return {@code true} if contact is added to {@link #mContacts} otherwise returns {@code false}
     */
    private boolean addContactInternal(String rawNumber, ContactModel contact) {
        if (contact == null) {
            // A missing contact is replaced by a model built from the raw number.
            contact = new ContactModel(rawNumber);
        }
        // process the selected number: if the contact's first number is TYPE_MOBILE and its second number is TYPE_WORK
        // than we use the TYPE_WORK number when no number was given.
        // If lookupKey param of the selected contact is empty
        // than we use the first number as a main number.
        String selectedNumber = selectNumber(rawNumber, contact);
        if (shouldProcessSelectedContact(selectedNumber, contact)) {
            // The formatted number is the key. One contact can appear once per distinct number,
            // and re-adding the same number is rejected. LinkedHashMap keeps the chip order.
            mContacts.put(selectedNumber, contact);
            return true;
        }
        return false;
    }

    /**
     * Removes {@link ContactModel}s from {@link #mContacts} with associated keys from {@code collection}
     *
     * @param collection a list of contact's associated keys
     */
    public void removeContacts(List<String> collection) {
        boolean wasChanged = false;
        for (String key: collection) {
            // Keys must be the formatted numbers stored here. Unknown keys are ignored, and only
            // actual removals trigger a notification.
            wasChanged = wasChanged | (mContacts.remove(key) != null);
        }
        if (wasChanged) {
            notifyContactsChange(false);
        }
    }

    /**
     * clears list of contacts and notify {@link #mContactsListener} about changes
     *
     * @param animate a flag about notifying changes with animation. {@code true} means that animation is needed, {@code false} otherwise
     */
    public void clear(boolean animate) {
        mContacts.clear();
        // Notifies even when the list was already empty.
        notifyContactsChange(animate);
    }

    /**
     * Sets max recipients count possible in contact list
     * @param maxContacts max possible size
     */
    public void setMaxContacts(int maxContacts) {
        // Existing contacts are not trimmed to the new limit; the container receives the same
        // value.
        mMaxContacts = maxContacts;
        mContainer.setMaxContacts(maxContacts);
    }

    private List<Pair<String, String>> getContactsAsList() {
        List<Pair<String, String>> pairs = new ArrayList<>();
        for (Map.Entry<String, ContactModel> entry : mContacts.entrySet()) {
            String key = entry.getKey();
            ContactModel contact = entry.getValue();
            // Each pair is the number followed by the chip label, in insertion order.
            pairs.add(new Pair<>(key, getChipName(key, contact)));
        }
        return pairs;
    }

    /**
     * Call {@link #mContactsListener} to notifies that a contact list is updated
     *
     * @param animate a flag about notifying changes with animation. {@code true} means that animation is needed, {@code false} otherwise
     */
    private void notifyContactsChange(boolean animate) {
        // notifies listener about changes in contact list and ask to use correct animation
        mContactsListener.onContactsChanged(getContactsAsList(), animate);
    }

    /**
     * Selects the contact number that is used in the future to distinguish pairs like as:
     * <pre>
     * [ 'selectedNumber' , 'selectedContact']
     * </pre>
     *
     * @param number a phone number that contains in {@code contact}
     * @param contact an instance of {@link ContactModel} that is selected as a contact to be added
     * @return phone number in country format
     */
    private String selectNumber(String number, ContactModel contact) {
        ArrayList<NumberModel> numbers = contact.getNumbers();
        // Without numbers the contact is rejected later, so the given number is returned as is.
        if (CollectionUtils.isNullOrEmpty(numbers)) {
            return number;
        }
        NumberModel fistNumber = numbers.get(0);
        NumberModel secondNumber = numbers.size() > 1 ? numbers.get(1) : null;
        boolean shouldSelectCorrectContactNumber = fistNumber.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                && secondNumber != null
                && secondNumber.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        // A caller-supplied number is kept only when the mobile-then-work pattern applies or the
        // contact has a lookup key. Example: first number mobile, second work, no number given, so
        // the work number is used. Example: no lookup key and a given number, so the first number
        // replaces it.
        if (shouldSelectCorrectContactNumber) {
            if (TextUtils.isEmpty(number)) {
                // if the selected number is empty and contact has a TYPE_WORK second number than we put the TYPE_WORK number to "recipients"
                number = secondNumber.getNumber();
            }
        } else if (TextUtils.isEmpty(contact.getLookupKey()) || TextUtils.isEmpty(number)) {
            number = fistNumber.getNumber();
        }
        // The formatted form, not the raw input, becomes the map key.
        return PhoneNumberFormatter.getNumberInFormat(number, AbsPhoneNumberFormatter.NumberFormat.COUNTRY, false);
    }

    private String getChipName(String number, ContactModel contact) {
        String text;
        // The label is the contact name if it is non-empty; otherwise it is the number formatted
        // as COUNTRY_WITH_PLUS.
        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            text = contact.getName();
        } else {
            text = PhoneNumberFormatter.formatNumber(number, AbsPhoneNumberFormatter.NumberFormat.COUNTRY_WITH_PLUS, false);
        }
        return text;
    }

    /**
     * Predicates if selected contact could be added.
     * We should check if the selected contact was chosen already.
     * We could choose the same contact with one phone number two or more times
     *
     * @param selectedNumber number of {@code selectedContact} that's associated with it
     * @param selectedContact an instance of {@link ContactModel} that is selected as a contact to be added
     * @return {@code true} if contact could be processed and added to {@link #mContacts} otherwise returns {@code false}
     */
    private boolean shouldProcessSelectedContact(String selectedNumber, ContactModel selectedContact) {
        boolean isValidContact;
        isValidContact = !CollectionUtils.isNullOrEmpty(selectedContact.getNumbers()); // isn't able to process contacts wit nullable or empty list of numbers
        isValidContact = isValidContact && !mContacts.containsKey(selectedNumber); // isn't able to process contacts that are already added
        isValidContact = isValidContact && (mContacts.size() < mMaxContacts); // isn't able to process contacts that exceed max possible size
        // The state check runs last, after the local checks.
        isValidContact = isValidContact && isCurrentStatesShouldProcessContact(selectedNumber, selectedContact);
        return isValidContact;
    }

    /**
     * A specific predicate that makes a decision based on parameters of passed contact.
     * Also predicate looks up the stored current state to request according flag
     *
     * @param selectedNumber number of {@code selectedContact} that's associated with it
     * @param selectedContact an instance of {@link ContactModel} that is selected as a contact to be added
     * @return {@code true} if contact is available
     */
    private boolean isCurrentStatesShouldProcessContact(String selectedNumber, ContactModel selectedContact) {
        ConversationState state = mNavigator.getCurrentState();
        // Before any state exists, every contact passes.
        return state == null || state.shouldSelectContact(selectedNumber, selectedContact);
    }

    /**
     * provides an access to {@link #mContacts}, calling this method guarantees that the returned collection isn't null
     *
     * @return a collection that is recipients list and is not null
     */
    @Override
    public Map<String, ContactModel> getContacts() {
        // Returns the live map, not a copy; changes made through it skip the listener.
        return mContacts;
    }

    /**
     * set text for draft message
     *
     * @param draftMessage content of special message that is created to store current user's input before it is saved or sent
     */
    public void setDraftMessage(String draftMessage) {
        mDraftMessage = draftMessage;
    }

    /**
     * get text of a stored draft message
     *
     * @return content of special message that is created to store current user's input before it is saved or sent
     */
    public String getDraftMessage() {
        return mDraftMessage;
    }

    /**
     * stores current selected contacts and maximal possible size of contacts list to {@link Bundle}
     *
     * @param outState - the {@link Bundle} to fill.
     */
    public void onSaveInstanceState(Bundle outState) {
        // saves contacts
        outState.putParcelable(SAVED_STATE_CONTACTS, Parcels.wrap(mContacts));
        // saves max possible size of contacts list
        outState.putInt(SAVED_STATE_MAX_RECIPIENTS_SIZE, mMaxContacts);
        // notify navigator and contacts container
        mNavigator.onSaveInstanceState(outState);
        mContainer.onSaveInstanceState(outState);
    }

    /**
     * Restores selected contacts and maximal possible size of contacts list from a previously saved state given here in
     * <var>savedInstanceState</var>
     *
     * @param savedInstanceState - the data most recently supplied in {@link ConversationController#onSaveInstanceState(Bundle)}.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Cleared first, so a bundle without saved contacts leaves an empty list. The listener is
        // not notified here. Contacts are restored before the navigator re-applies its current
        // state.
        mContacts.clear();
        Map<String, ContactModel> contacts = Parcels.unwrap(savedInstanceState.getParcelable(SAVED_STATE_CONTACTS));
        if (contacts != null) {
            mContacts.putAll(contacts);
        }
        mMaxContacts = savedInstanceState.getInt(SAVED_STATE_MAX_RECIPIENTS_SIZE);
        // notify navigator and contacts container
        mNavigator.onRestoreInstanceState(savedInstanceState);
        mContainer.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The listener interface for receiving a notification that set of contacts is updated
     */
    public interface ContactsChangeListener {

        /**
         * Invoked on changed of contacts
         *
         * @param contacts a collection of pairs "number"-"chip name" that is contacts
         * @param animate a flag about notifying changes with animation. {@code true} means that animation is needed, {@code false} otherwise
         */
        void onContactsChanged(List<Pair<String, String>> contacts, boolean animate);

    }

}
