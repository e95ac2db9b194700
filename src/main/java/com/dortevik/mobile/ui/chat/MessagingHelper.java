/*
 * Turns chat data into display strings and ordering for the messaging screens: readable delivery
 * states, a message's preview text, and thread titles built from remote numbers mapped to
 * contacts. A typical flow sorts a number-to-contact map with sortContactsMapByValue, then passes
 * the sorted entries to createThreadName or createThreadContactData, so the sort order is also the
 * order of names in a group title. It also builds confirmation dialogs on an activity and tells
 * inbound messages from outbound ones. All members are static and keep no shared state.
 */
package com.dortevik.mobile.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.dortevik.android.asl.chat.models.ChatChannelDomainModel;
import com.dortevik.android.asl.chat.models.ChatMessageDomainModel;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.NumberModel;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.ThreadIdentifier;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.MaterialDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessagingHelper {

    private static final String STATE_PENDING = "Sending...";
    private static final String STATE_SENT = "Sent";
    private static final String STATE_DELIVERED = "Delivered";
    private static final String STATE_READ = "Read";

    /**
     * Returns null for any state not listed in the switch.
     */
    static String getReadableMessageState(Message.State state) {
        String readableState = null;
        switch (state) {
            case PENDING:
                readableState = STATE_PENDING;
                break;
            case SENT:
                readableState = STATE_SENT;
                break;
            case DELIVERED:
                readableState = STATE_DELIVERED;
                break;
            case READ:
                readableState = STATE_READ;
                break;
        }
        return readableState;
    }

    /**
     * Uses the localized Delete and Cancel labels for the two buttons; a null activity shows
     * nothing.
     */
    static void showDeleteConfirmationDialog(AppCompatActivity activity, String message,
                                             MaterialDialogFragment.OnClickDialogListener listener) {
        if (activity == null) return;

        String positiveButton = activity.getString(R.string.Delete);
        String negativeButton = activity.getString(R.string.Cancel);

        showMessagingConfirmationDialog(activity, message, listener, positiveButton, negativeButton);
    }

    static void showMessagingConfirmationDialog(AppCompatActivity activity, String message,
                                                MaterialDialogFragment.OnClickDialogListener listener,
                                                String positive, String negative) {

        if (activity == null) return;

        MaterialDialogFragment materialDialogFragment = MaterialDialogFragment.createDialog(null,
                message, positive, negative, listener);
        // Back presses and outside taps do not dismiss the dialog, so the user must choose one of
        // the two buttons.
        materialDialogFragment.setCancelable(false);
        materialDialogFragment.show(activity.getSupportFragmentManager());
    }

    /**
     * True when the channel has a non-empty last text or a non-empty last media value.
     */
    public static boolean isChannelMessageValid(ChatChannelDomainModel channel) {
        return !TextUtils.isEmpty(channel.getLastText()) || !TextUtils.isEmpty(channel.getLastMedia());
    }

    /**
     * Text wins over media: non-empty text is returned as is, otherwise the media placeholder, and
     * if both are empty the not-supported message.
     */
    public static String getMessageDisplayText(Context context, String text, String media) {
        if (!TextUtils.isEmpty(text))
            return text;
        else if (!TextUtils.isEmpty(media))
            return context.getString(R.string.MessagingMsgMedia);
        else
            return context.getString(R.string.MediaMessagesNotSupported);
    }

    static boolean isIncoming(ChatMessageDomainModel message) {
        return isIncoming(message.getDirection());
    }

    /**
     * Calling equals on the constant makes a null direction give false rather than throw.
     */
    static boolean isIncoming(Message.Direction direction) {
        return Message.Direction.INBOUND.equals(direction);
    }

    static boolean isOutgoing(ChatMessageDomainModel message) {
        return isOutgoing(message.getDirection());
    }

    static boolean isOutgoing(Message.Direction direction) {
        return Message.Direction.OUTBOUND.equals(direction);
    }

    /**
     * The thread name comes from entriesList, while sortedMap is passed through unchanged.
     */
    static MessagingContactData createThreadContactData(Context context, Map<String, ContactModel> sortedMap,
                                                        LinkedList<Map.Entry<String, ContactModel>> entriesList) {
        String threadName = MessagingHelper.createThreadName(context, entriesList);
        return new MessagingContactData(threadName, sortedMap);
    }

    /**
     * More than one entry gives a group title; one entry gives a one-to-one title.
     */
    static String createThreadName(Context context, LinkedList<Map.Entry<String, ContactModel>> entries) {
        return entries.size() > 1 ? createGroupName(context, entries) : createOneToOneThreadName(context, entries);
    }

    /**
     * The list must hold at least one entry, since next() on an empty iterator throws
     * NoSuchElementException.
     */
    private static String createOneToOneThreadName(Context context, LinkedList<Map.Entry<String, ContactModel>> entries) {
        Iterator<Map.Entry<String, ContactModel>> contactsMapIterator = entries.iterator();
        Map.Entry<String, ContactModel> entry = contactsMapIterator.next();
        String remoteNumber = entry.getKey();
        ContactModel contactModel = entry.getValue();
        String name = null;

        if (contactModel != null) {
            name = contactModel.getName();

            ArrayList<NumberModel> numbers = contactModel.getNumbers();
            // Only the contact's first number is checked for the extension type.
            if (!CollectionUtils.isNullOrEmpty(numbers)) {
                NumberModel numberModel = numbers.get(0);
                // number type 2 is shown with the extension label
                if (numberModel.getType() == NumberModel.EXTENSION) {
                    name = context.getString(R.string.ExtLabel, numberModel.getNumber(), name);
                }
            }
        }

        // With no contact, or an empty name, the title falls back to the formatted remote number.
        if (TextUtils.isEmpty(name)) {
            name = PhoneNumberFormatter.getFullFormattedNumber(remoteNumber, false);
        }
        return name;
    }

    private static String createGroupName(Context context, LinkedList<Map.Entry<String, ContactModel>> entries) {
        StringBuilder threadNameBuilder = new StringBuilder();
        // Empty for the first name, then set to the separator, so the separator goes only between
        // names: three entries give "A" + sep + "B" + sep + "C".
        String delimiter = "";
        String separator = context.getString(R.string.messaging_name_separator);
        Map<String, Boolean> namesMap = createMapOfNames(entries);
        for (Map.Entry<String, ContactModel> entry : entries) {
            threadNameBuilder.append(delimiter);

            ContactModel contact = entry.getValue();
            String visibleName = null;
            if (contact != null) {
                String givenName = contact.getGivenName();
                // The key is present for any non-empty given name, since namesMap was built from
                // these same entries.
                if (!TextUtils.isEmpty(givenName) && namesMap.get(givenName)) {
                    // duplicate given names: add the family name to tell them apart
                    visibleName = givenName + " " + contact.getFamilyName();
                } else {
                    visibleName = contact.getVisibleName();
                }
            }

            if (TextUtils.isEmpty(visibleName))
                visibleName = PhoneNumberFormatter.getFullFormattedNumber(entry.getKey(), false);
            threadNameBuilder.append(visibleName);
            delimiter = separator;
        }
        return threadNameBuilder.toString();
    }

    /**
     * Maps each non-empty given name to whether it appeared more than once: for Ann, Bob, Ann the
     * first Ann stores false, the second overwrites it with true, giving {Ann=true, Bob=false}.
     */
    static Map<String, Boolean> createMapOfNames(LinkedList<Map.Entry<String, ContactModel>> entries) {
        Map<String, Boolean> namesMap = new HashMap<>();
        for (Map.Entry<String, ContactModel> entry : entries) {
            ContactModel contact = entry.getValue();
            if (contact != null && !TextUtils.isEmpty(contact.getGivenName())) {
                String firstName = contact.getGivenName();
                boolean isDupe = namesMap.containsKey(firstName);
                namesMap.put(firstName, isDupe);
            }
        }
        return namesMap;
    }

    /**
     * Keeps the list order and copies null contacts as null elements.
     */
    static List<ContactModel> getListOfSortedContactsFromEntriesList(LinkedList<Map.Entry<String, ContactModel>> entriesList) {
        List<ContactModel> sortedContactList = new ArrayList<>();
        for (Map.Entry<String, ContactModel> entry : entriesList) {
            sortedContactList.add(entry.getValue());
        }
        return sortedContactList;
    }

    static LinkedList<Map.Entry<String, ContactModel>> sortContactsMapByValue(Map<String, ContactModel> contactsMap) {
        LinkedList<Map.Entry<String, ContactModel>> list = new LinkedList<>(contactsMap.entrySet());
        // Order, from first to last: contacts whose names are real words, then names made only of
        // phone characters, then remaining entries ordered by formatted remote number.
        Collections.sort(list, new Comparator<Map.Entry<String, ContactModel>>() {
            @Override
            public int compare(Map.Entry<String, ContactModel> lhs, Map.Entry<String, ContactModel> rhs) {
                ContactModel lhsContact = lhs.getValue();
                ContactModel rhsContact = rhs.getValue();
                if (lhsContact != null && rhsContact != null) {
                    String lhsName = lhsContact.getVisibleName();
                    String rhsName = rhsContact.getVisibleName();
                    if (!TextUtils.isEmpty(lhsName) && !TextUtils.isEmpty(rhsName)) {
                        boolean lhsIsNumber = isNameLikeNumber(lhsContact);
                        boolean rhsIsNumber = isNameLikeNumber(rhsContact);
                        // Two number-like names compare case-insensitively; a single number-like
                        // name goes after the other, so "Ann Lee" sorts before "555-0100".
                        if (lhsIsNumber && rhsIsNumber) {
                            return lhsName.compareToIgnoreCase(rhsName);
                        } else if (lhsIsNumber) {
                            return 1;
                        } else if (rhsIsNumber) {
                            return -1;
                        }

                        String lhsFirstName = lhsContact.getGivenName();
                        String rhsFirstName = rhsContact.getGivenName();
                        String lhsLastName = lhsName;
                        String rhsLastName = rhsName;
                        // When the given names match ignoring case, comparison uses given name
                        // plus family name, so Ann Smith and Ann Lee order by family name.
                        if (!TextUtils.isEmpty(lhsFirstName) && lhsFirstName.equalsIgnoreCase(rhsFirstName)) {
                            lhsLastName = lhsFirstName + lhsContact.getFamilyName();
                            rhsLastName = rhsFirstName + rhsContact.getFamilyName();
                        }
                        return lhsLastName.compareToIgnoreCase(rhsLastName);
                    } else if (TextUtils.isEmpty(lhsName) && !TextUtils.isEmpty(rhsName)) {
                        return 1;
                    } else if (TextUtils.isEmpty(rhsName) && !TextUtils.isEmpty(lhsName)) {
                        return -1;
                    }
                } else if (lhsContact == null && rhsContact != null) {
                    String rhsName = rhsContact.getVisibleName();
                    if (!TextUtils.isEmpty(rhsName))
                        return 1;
                } else if (rhsContact == null && lhsContact != null) {
                    String lhsName = lhsContact.getVisibleName();
                    if (!TextUtils.isEmpty(lhsName))
                        return -1;
                }
                // Reached when neither side has a usable name, for example both contacts null or
                // both names empty.
                return compareRemoteNumbers(lhs.getKey(), rhs.getKey());
            }
        });
        return list;
    }

    /**
     * A name is number-like when removing digits, '+', '#', '*', '-' and whitespace leaves
     * nothing: "+1 555-0100" gives true, "Bob" gives false.
     */
    static boolean isNameLikeNumber(ContactModel contact) {
        return contact != null && TextUtils.isEmpty(contact.getVisibleName().replaceAll("[+#*0-9\\s-]", ""));
    }

    static int compareRemoteNumbers(String lhsRemote, String rhsRemote) {
        return PhoneNumberFormatter.getMessagingFormatNumber(lhsRemote).compareTo(
                PhoneNumberFormatter.getMessagingFormatNumber(rhsRemote));
    }

    /**
     * Joins the sender's number and the text, so "100" and "hi" give "100hi"; the same text sent
     * from the same number yields the same id.
     */
    static String generateRequestId(String text, String myNumber) {
        String requestId = myNumber + text;
        return requestId;
    }

    public static boolean isGroupThread(ThreadIdentifier threadIdentifier) {
        //TODO: someone need to implement this stub
        return false;
    }
}
