/*
 * Static helpers for the messaging screens: they map message states and directions to labels and
 * flags, show confirmation and destination dialogs, and pick a list item view type from media and
 * text. The main flow builds a thread's display name. sortContactsMapByValue orders the
 * remote-number-to-contact entries, and createThreadName passes that sorted list to a one-to-one
 * or a group builder. createThreadContactData wraps the name together with the contact map. The
 * group builder relies on createMapOfNames to find given names shared by more than one
 * participant, and saveMessagingDid also reaches the notification controller singleton to clear
 * its DIDs-changed notification.
 */
package com.dortevik.mobile.ui.messaging;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingManager;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.NumberModel;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.MessageMedia;
import com.dortevik.android.messaging.MessageUtils;
import com.dortevik.android.messaging.ThreadIdentifier;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.MaterialDialogFragment;
import com.dortevik.mobile.ui.chat.multimedia.MultimediaHelper;
import com.dortevik.mobile.ui.messaging.multimedia.MultimediaViewsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MessagingHelper {

    /**
     * Labels returned by getReadableMessageState; they are fixed English strings, not string
     * resources.
     */
    private static final String STATE_PENDING = "Sending...";
    private static final String STATE_SENT = "Sent";
    private static final String STATE_DELIVERED = "Delivered";
    private static final String STATE_READ = "Read";

    /**
     * Bound checked by isMaxParticipantsSizeReached, where reaching the value, not exceeding it,
     * already counts as full.
     */
    public static final int MAX_RECIPIENTS_SIZE = 10;

    /**
     * Maps a state to one of the labels above and returns null for any state the switch does not
     * list; a null state throws NullPointerException from the switch itself.
     */
    public static String getReadableMessageState(Message.State state) {
        String result = null;
        switch (state) {
            case PENDING:
                result = STATE_PENDING;
                break;
            case SENT:
                result = STATE_SENT;
                break;
            case DELIVERED:
                result = STATE_DELIVERED;
                break;
            case READ:
                result = STATE_READ;
                break;
        }
        return result;
    }

    /**
     * Fills the positive and negative buttons with the Delete and Cancel strings; a null activity
     * does nothing.
     */
    public static void showDeleteConfirmationDialog(AppCompatActivity activity, String title, MaterialDialogFragment.OnClickDialogListener onClickDialogListener) {
        if (activity == null) {
            return;
        }
        showMessagingConfirmationDialog(activity, title, onClickDialogListener, activity.getString(R.string.Delete), activity.getString(R.string.Cancel));
    }

    /**
     * Stores the DID through the messaging manager first, then clears the DIDs-changed
     * notification, which uses the controller's context, so MessagingNotificationController.init
     * must already have run.
     */
    public static void saveMessagingDid(String did) {
        ((IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager")).setupDIDNumber(did);
        MessagingNotificationController.getInstance().cancelDidsChangedNotification();
    }

    public static void showMessagingConfirmationDialog(AppCompatActivity activity, String name, MaterialDialogFragment.OnClickDialogListener onClickDialogListener,
                                                       String btnPositive, String btnNegative) {
        if (activity == null) {
            return;
        }
        // The first argument of createDialog is null and the name fills the next slot; the dialog
        // is made non-cancelable before it is shown.
        MaterialDialogFragment dialog = MaterialDialogFragment.createDialog(null, name, btnPositive, btnNegative, onClickDialogListener);
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager());
    }

    public static void showSelectDestinationDialog(AppCompatActivity activity, String[] items, MaterialDialogFragment.OnSingleItemSelectListener onSingleItemSelectListener) {
        if (activity == null) {
            return;
        }
        String dialogTitle = activity.getString(R.string.SelectDestinationDialogTitle);
        MaterialDialogFragment
                .createSingleChoiceDialog(dialogTitle, items, onSingleItemSelectListener)
                .show(activity.getSupportFragmentManager());
    }

    /**
     * A thread counts as valid when its last message has text or media; one with neither is
     * invalid.
     */
    public static boolean isThreadValid(com.dortevik.android.messaging.Thread thread) {
        return thread.isLastMessageTextPresent() || thread.isLastMessageMediaPresent();
    }

    /**
     * Returns the text when MessageUtils reports it present, otherwise the
     * MediaMessagesNotSupported string.
     */
    public static String getMessageDisplayText(Context context, @Nullable String text) {
        return MessageUtils.isMessageTextPresent(text) ? text : context.getString(R.string.MediaMessagesNotSupported);
    }

    /**
     * Media wins over text: any present media yields the generic media label even when text
     * exists, and only without media does this fall back to the two-argument overload.
     */
    public static String getMessageDisplayText(Context context, @Nullable String text, @Nullable List<MessageMedia> media) {
        return MessageUtils.isMessageMediaPresent(media) ? context.getString(R.string.MessagingMsgMedia) : getMessageDisplayText(context, text);
    }

    /**
     * More than one remote number means a group, so two numbers give true and one gives false.
     */
    public static boolean isGroupThread(ThreadIdentifier threadIdentifier) {
        return threadIdentifier.getRemoteNumbers().size() > 1;
    }

    public static boolean isMaxParticipantsSizeReached(Set<String> participantsSet) {
        return participantsSet.size() >= MAX_RECIPIENTS_SIZE;
    }

    public static boolean isIncoming(Message message) {
        return isIncoming(message.getDirection());
    }

    /**
     * Calling equals on the constant makes a null direction return false instead of throwing;
     * isOutgoing below works the same way.
     */
    static boolean isIncoming(Message.Direction direction) {
        return Message.Direction.INBOUND.equals(direction);
    }

    public static boolean isOutgoing(Message message) {
        return isOutgoing(message.getDirection());
    }

    static boolean isOutgoing(Message.Direction direction) {
        return Message.Direction.OUTBOUND.equals(direction);
    }

    /**
     * The name is built from sortedNumbersList while the stored map is numbersWithContacts;
     * createNotification passes the sorted entries of that same map, so both describe the same
     * participants.
     */
    public static MessagingContactData createThreadContactData(Context context,
                                                             Map<String, ContactModel> numbersWithContacts,
                                                             LinkedList<Entry<String, ContactModel>> sortedNumbersList) {
        return new MessagingContactData(createThreadName(context, sortedNumbersList), numbersWithContacts);
    }

    /**
     * Lists with more than one entry get a group name; anything else, including an empty list,
     * goes to the one-to-one builder, which needs at least one entry.
     */
    @Nullable
    public static String createThreadName(Context context, LinkedList<Entry<String, ContactModel>> sortedNumbersList) {
        if (sortedNumbersList.size() > 1) {
            return createGroupName(context, sortedNumbersList);
        } else {
            return createOneToOneThreadName(context, sortedNumbersList);
        }
    }

    @Nullable
    private static String createOneToOneThreadName(Context context, LinkedList<Entry<String, ContactModel>> sortedNumbersList) {
        // Only the first entry is used, and iterator().next() throws NoSuchElementException on an
        // empty list.
        Map.Entry<String, ContactModel> entry = sortedNumbersList.iterator().next();

        String remoteNumber = entry.getKey();
        ContactModel contact = entry.getValue();
        String contactName = null;

        if (contact != null) {
            contactName = contact.getName();
            // Only the contact's first number decides whether the extension label format is used,
            // with that number and the contact name as its arguments.
            ArrayList<NumberModel> numbers = contact.getNumbers();
            if (!CollectionUtils.isNullOrEmpty(numbers)) {
                NumberModel contactNumber = numbers.get(0);
                // type 2 marks an extension number
                if (contactNumber.getType() == NumberModel.EXTENSION) {
                    contactName = context.getString(R.string.ExtLabel, contactNumber.getNumber(), contactName);
                }
            }
        }

        // A missing contact or an empty name falls back to the remote number formatted by
        // PhoneNumberFormatter.
        if (TextUtils.isEmpty(contactName)) {
            return PhoneNumberFormatter.getFullFormattedNumber(remoteNumber, false);
        } else {
            return contactName;
        }
    }

    /**
     * Joins one label per entry in sorted order. A contact whose given name is shared with another
     * participant is shown as given plus family name, others by visible name, and an entry without
     * a usable name shows its formatted number. For example Anna Lee, Anna Park and Ben give "Anna
     * Lee", "Anna Park", then Ben's visible name.
     */
    @NonNull
    private static String createGroupName(Context context, LinkedList<Entry<String, ContactModel>> sortedNumbersList) {
        StringBuilder result = new StringBuilder();

        String descriptor = "";
        String nameSeparator = context.getString(R.string.messaging_name_separator);
        Map<String, Boolean> namesCountMap = createMapOfNames(sortedNumbersList);

        for (Map.Entry<String, ContactModel> entry : sortedNumbersList) {
            // The separator is empty for the first entry and is set after it, so it appears only
            // between names.
            result.append(descriptor);
            descriptor = nameSeparator;

            ContactModel contact = entry.getValue();
            String name = null;

            if (contact != null) {
                String contactGivenName = contact.getGivenName();
                // The map lookup finds a value here because createMapOfNames added every non-empty
                // given name from this same list.
                if (!TextUtils.isEmpty(contactGivenName) && namesCountMap.get(contactGivenName)) {
                    name = contactGivenName + " " + contact.getFamilyName();
                } else {
                    name = contact.getVisibleName();
                }
            }

            if (TextUtils.isEmpty(name)) {
                name = PhoneNumberFormatter.getFullFormattedNumber(entry.getKey(), false);
            }

            result.append(name);
        }
        return result.toString();
    }

    /**
     * Maps each non-empty given name to false when first seen and to true once it appears again;
     * given names Anna, Anna, Ben give {Anna=true, Ben=false}. Null contacts and contacts without
     * a given name are skipped.
     */
    static Map<String, Boolean> createMapOfNames(LinkedList<Entry<String, ContactModel>> sortedNumbersList) {
        Map<String, Boolean> namesCountMap = new HashMap<>();

        for (Map.Entry<String, ContactModel> entry : sortedNumbersList) {
            ContactModel contact = entry.getValue();
            if (contact == null || TextUtils.isEmpty(contact.getGivenName())) {
                continue;
            }
            String contactGivenName = contact.getGivenName();
            // containsKey is read before put, so the stored value says whether an earlier entry
            // already used this name.
            namesCountMap.put(contactGivenName, namesCountMap.containsKey(contactGivenName));
        }
        return namesCountMap;
    }

    /**
     * Keeps the list order and adds a null element for each number that has no contact.
     */
    public static List<ContactModel> getListOfSortedContactsFromEntriesList(LinkedList<Entry<String, ContactModel>> sortedList) {
        List<ContactModel> contacts = new ArrayList<>();

        for (Map.Entry<String, ContactModel> entry : sortedList) {
            contacts.add(entry.getValue());
        }
        return contacts;
    }

    /**
     * Sorts a new list built from the entry set; the map itself is not reordered.
     */
    public static LinkedList<Entry<String, ContactModel>> sortContactsMapByValue(Map<String, ContactModel> contactMap) {
        LinkedList<Entry<String, ContactModel>> sortedNumbersList = new LinkedList<>(contactMap.entrySet());

        // Resulting order: contacts with real names first, alphabetical ignoring case, then
        // contacts whose names look like numbers, then entries with no contact or an empty visible
        // name, which are ordered among themselves by remote number.
        Collections.sort(sortedNumbersList, new Comparator<Map.Entry<String, ContactModel>>() {
            public int compare(Map.Entry<String, ContactModel> o1, Map.Entry<String, ContactModel> o2) {

                ContactModel c1 = o1.getValue();
                ContactModel c2 = o2.getValue();

                if (c1 != null && c2 != null) {

                    String name1 = c1.getVisibleName();
                    String name2 = c2.getVisibleName();

                    if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                        boolean c1NameLikeNumber = isNameLikeNumber(c1);
                        boolean c2NameLikeNumber = isNameLikeNumber(c2);

                        if (c1NameLikeNumber && c2NameLikeNumber) {
                            return name1.compareToIgnoreCase(name2);
                        } else if (c1NameLikeNumber) {
                            return 1;
                        } else if (c2NameLikeNumber) {
                            return -1;
                        } else {
                            String c1GivenName = c1.getGivenName();
                            String c2GivenName = c2.getGivenName();
                            // When the given names match ignoring case, the order falls back to
                            // given plus family name, so Anna Lee sorts before Anna Park whatever
                            // their visible names are.
                            if (!TextUtils.isEmpty(c1GivenName) && c1GivenName.equalsIgnoreCase(c2GivenName)) {
                                return (c1GivenName + c1.getFamilyName()).compareToIgnoreCase(c2GivenName + c2.getFamilyName());
                            }
                            return name1.compareToIgnoreCase(name2);
                        }
                    } else if(TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)){
                        return 1;
                    } else if(TextUtils.isEmpty(name2) && !TextUtils.isEmpty(name1)){
                        return -1;
                    }
                } else if(c1 == null && c2 != null && !TextUtils.isEmpty(c2.getVisibleName())) {
                    return 1;
                } else if(c2 == null && c1 != null && !TextUtils.isEmpty(c1.getVisibleName())) {
                    return -1;
                }
                // Reached only when neither side has a non-empty visible name, and compares the
                // numbers after PhoneNumberFormatter's messaging formatting.
                return compareRemoteNumbers(o1.getKey(), o2.getKey());
            }
        });

        return sortedNumbersList;
    }

    static boolean isNameLikeNumber(ContactModel c) {
        // Removes plus, hash, star, digits, whitespace and hyphens, and if nothing remains the
        // name looks like a number. "+1 555-0100" becomes empty and returns true, while "Ann 2"
        // leaves "Ann" and returns false.
        return c != null && TextUtils.isEmpty(c.getVisibleName().replaceAll("[+#*0-9\\s-]", ""));
    }

    static int compareRemoteNumbers(String n1, String n2) {
        return PhoneNumberFormatter.getMessagingFormatNumber(n1).compareTo(PhoneNumberFormatter.getMessagingFormatNumber(n2));
    }

    @NonNull
    public static String generateRequestId(String boxId, String downloadUrl) {
        // The id is the download URL followed by the box id, with no separator.
        return downloadUrl + boxId;
    }

    /**
     * Returns 0 for plain text and 5 for non-empty emoji-only text when media is off. With media
     * on it returns 2 for images and GIFs, 3 for video, and 4 for other media types or a null
     * mediaData. A media type outside the switch stays 0, and showMedia is unboxed, so a null
     * value throws.
     */
    public static int getItemViewType(Boolean showMedia, MessageMedia.Data mediaData, String messageText) {
        int itemViewType = 0;
        if (showMedia) {
            if (mediaData != null) {
                switch (MultimediaHelper.getMediaItemType(mediaData.getMimeType())) {
                    case MEDIA_TYPE_IMAGE:
                    case MEDIA_TYPE_GIF:
                        itemViewType = 2;
                        break;
                    case MEDIA_TYPE_VIDEO:
                        itemViewType = 3;
                        break;
                    case MEDIA_TYPE_TEXT:
                    case MEDIA_TYPE_AUDIO:
                    case MEDIA_TYPE_PDF:
                    case MEDIA_TYPE_OTHER:
                        itemViewType = 4;
                        break;
                }
            } else {
                itemViewType = 4;
            }
        } else if (messageText != null && !messageText.isEmpty() && MultimediaViewsHelper.hasEmojisOnly(messageText)){
            itemViewType = 5;
        }
        return itemViewType;
    }

}
