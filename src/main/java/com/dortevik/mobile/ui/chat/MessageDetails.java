package com.dortevik.mobile.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dortevik.android.asl.chat.models.ChatMessageDetailsDomain;
import com.dortevik.android.asl.chat.models.ChatUserDomainModel;
import com.dortevik.mobile.R;
import com.dortevik.mobile.utilities.RelativeDateTimeUtils;

/**
 * Text of the message details dialog of a chat message: its type, sender and recipients, then
 * the time it was sent.
 */
class MessageDetails {

    private MessageDetails() {
    }

    static String getDetailsString(Context context, ChatMessageDetailsDomain details) {
        int type = details.isMediaMessage() ? R.string.MediaMessage : R.string.TextMessage;
        String from = getUserName(details.getSender());

        String separator = context.getString(R.string.messaging_name_separator);
        StringBuilder to = new StringBuilder();
        // The separator goes only between names, so one recipient has none.
        String sep = "";
        for (ChatUserDomainModel recipient : details.getRecipients()) {
            to.append(sep).append(getUserName(recipient));
            sep = separator;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(String.format(context.getString(R.string.ThreadMessageDetailsFormat),
                context.getString(type), from, to.toString()));

        // A timestamp of zero or below counts as unset, so its line is left out.
        long sent = details.getCreatedAt();
        if (sent > 0) {
            builder.append("\n")
                    .append(context.getString(R.string.Sent))
                    .append(": ")
                    .append(RelativeDateTimeUtils.INSTANCE.formatDateTime(context, sent));
        }
        return builder.toString();
    }

    /**
     * The user name, or the extension when the name is empty; "" for an unknown user.
     */
    private static String getUserName(@Nullable ChatUserDomainModel user) {
        if (user == null) {
            return "";
        }
        return TextUtils.isEmpty(user.getUserName()) ? user.getExtension() : user.getUserName();
    }
}
