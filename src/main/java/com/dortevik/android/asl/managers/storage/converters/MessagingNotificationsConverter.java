/*
 * Maps a MessagingNotificationModel to a row and back, and builds its selection. The thread
 * identifier is kept in the phone number column and the media flag as an integer. Every selection
 * matches box, thread and type, and the message id condition is added only when an id is present.
 */
package com.dortevik.android.asl.managers.storage.converters;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.tables.MessagingNotificationsTable;
import com.dortevik.android.asl.models.MessagingNotificationModel;
import com.dortevik.android.asl.models.ModelInterface;

/**
 * Maps a MessagingNotificationModel to a row of the messaging notifications table. A model with
 * a message id selects that message's row; one without selects every row of its box, thread and
 * type.
 */
public class MessagingNotificationsConverter implements IDbModelConverter {

    @Override
    public ContentValues convert(ModelInterface model) {
        MessagingNotificationModel notification = (MessagingNotificationModel) model;
        ContentValues values = new ContentValues();
        values.put(MessagingNotificationsTable.KEY_BOX_ID, notification.getBoxId());
        // The thread identifier is stored in, and read from, the phone number column.
        values.put(MessagingNotificationsTable.KEY_PHONE_NUMBER, notification.getThreadIdentifier());
        values.put(MessagingNotificationsTable.KEY_TYPE, notification.getType());
        values.put(MessagingNotificationsTable.KEY_MSG_ID, notification.getMsgId());
        values.put(MessagingNotificationsTable.KEY_TEXT, notification.getText());
        values.put(MessagingNotificationsTable.KEY_IS_MEDIA, DatabaseUtils.toInt(notification.isMedia()));
        values.put(MessagingNotificationsTable.KEY_FROM_NUMBER, notification.getFromNumber());
        return values;
    }

    @Override
    public ModelInterface convert(Cursor cursor) {
        MessagingNotificationModel notification = new MessagingNotificationModel();
        if (cursor != null) {
            // The id is read from KEY_ID with 0 as the fallback; convert(model) never writes it.
            notification.setId(DatabaseUtils.getInt(cursor, MessagingNotificationsTable.KEY_ID, 0));
            notification.setBoxId(DatabaseUtils.getString(cursor, MessagingNotificationsTable.KEY_BOX_ID));
            notification.setThreadIdentifier(DatabaseUtils.getString(cursor, MessagingNotificationsTable.KEY_PHONE_NUMBER));
            notification.setType(DatabaseUtils.getString(cursor, MessagingNotificationsTable.KEY_TYPE));
            notification.setMsgId(DatabaseUtils.getString(cursor, MessagingNotificationsTable.KEY_MSG_ID));
            notification.setText(DatabaseUtils.getString(cursor, MessagingNotificationsTable.KEY_TEXT));
            // Media is read with DatabaseUtils.getBoolean, the counterpart of the toInt used on
            // write, with false as the fallback.
            notification.setMedia(DatabaseUtils.getBoolean(cursor, MessagingNotificationsTable.KEY_IS_MEDIA, false));
            notification.setFromNumber(DatabaseUtils.getString(cursor, MessagingNotificationsTable.KEY_FROM_NUMBER));
        }
        return notification;
    }

    @Override
    public Pair<String, String[]> createWhereAndArgs(ModelInterface model) {
        MessagingNotificationModel notification = (MessagingNotificationModel) model;
        String where = MessagingNotificationsTable.KEY_BOX_ID + " =? AND "
                + MessagingNotificationsTable.KEY_PHONE_NUMBER + " =? AND "
                + MessagingNotificationsTable.KEY_TYPE + " =?";
        // TextUtils.isEmpty is true for both null and an empty string, so either one drops the
        // message id condition. Example: box b, thread t, type x and no id give three arguments
        // and match every such notification, which lets one call clear all of a thread's
        // notifications of that type.
        if (TextUtils.isEmpty(notification.getMsgId())) {
            return new Pair<>(where, new String[]{notification.getBoxId(),
                    notification.getThreadIdentifier(), notification.getType()});
        }
        // Arguments follow the placeholders: box, thread, type, message id.
        return new Pair<>(where + " AND " + MessagingNotificationsTable.KEY_MSG_ID + " =?",
                new String[]{notification.getBoxId(), notification.getThreadIdentifier(),
                        notification.getType(), notification.getMsgId()});
    }
}
