/*
 * Builds the multi-line details text for a message: a header with the message kind, the sender and
 * the recipients, then optional sent and delivered time lines. Sender and recipients depend on the
 * message's direction.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view;

import android.content.Context;
import android.text.TextUtils;

import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.android.messaging.Message;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.messaging.MessagingHelper;
import com.dortevik.mobile.utilities.RelativeDateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDetails {

    public static String getDetailsString(Context context, Message message) {
        long sent = message.getSentTs();
        // A timestamp of zero or less gives null here, and the isEmpty check further down then
        // leaves its line out.
        String sentTime = sent > 0 ? RelativeDateTimeUtils.INSTANCE.formatDateTime(context, sent) : null;

        long delivered = message.getDeliveredTs();
        String deliveredTime = delivered > 0 ? RelativeDateTimeUtils.INSTANCE.formatDateTime(context, delivered) : null;

        String from = prepareFromNumber(message);
        String to = prepareToNumber(context, message);

        StringBuilder builder = new StringBuilder();
        int type = message.isMediaPresent() ? R.string.MediaMessage : R.string.TextMessage;
        // The format resource takes three strings in this order: message kind, sender, recipients.
        String formatHeader = String.format(context.getString(R.string.ThreadMessageDetailsFormat), context.getString(type), from, to);
        builder.append(formatHeader);

        if (!TextUtils.isEmpty(sentTime)) {
            String sendTimeFormat = context.getString(R.string.Sent) + ": " + sentTime;
            builder.append("\n").append(sendTimeFormat);
        }

        if (!TextUtils.isEmpty(deliveredTime)) {
            String deliveredTimeFormat = context.getString(R.string.Delivered) + ": " + deliveredTime;
            builder.append("\n").append(deliveredTimeFormat);
        }
        return builder.toString();
    }

    private static String prepareFromNumber(Message message) {
        String fromNumber = MessagingHelper.isIncoming(message) ? message.getFromNumber() : message.getLocalNumber();
        return format(fromNumber);
    }

    private static String prepareToNumber(Context context, Message message) {
        List<String> numbers = getRemoteNumbers(message);

        String separator = context.getString(R.string.messaging_name_separator);
        StringBuilder builder = new StringBuilder();
        // The separator starts empty so it goes only between numbers: [A, B] gives "A" + separator
        // + "B", and an empty list gives "".
        String sep = "";
        for (String number : numbers) {
            builder.append(sep);
            builder.append(format(number));
            sep = separator;
        }
        return builder.toString();
    }

    private static String format(String number) {
        return PhoneNumberFormatter.getFullFormattedNumber(number, false);
    }

    private static List<String> getRemoteNumbers(Message message) {
        // The thread's numbers are copied into a new list, so the edits below leave the thread's
        // own list alone.
        List<String> numbers = new ArrayList<>(message.getThreadId().getRemoteNumbers());
        if (MessagingHelper.isIncoming(message)) {
            // An incoming message swaps its sender for the local number: remote numbers [A, B]
            // from A become [B, local]. Only the first entry equal to the sender is removed.
            numbers.remove(message.getFromNumber());
            numbers.add(message.getLocalNumber());
        }
        return numbers;
    }
}
