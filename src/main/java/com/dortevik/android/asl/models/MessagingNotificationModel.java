/*
 * A messaging notification record, holding the thread, type, message and box ids, text, sender
 * number and media flag, filled through plain setters. It is stored in SQLite via
 * MessagingNotificationsConverter, under the table and namespace names returned at the end of the
 * class.
 */
package com.dortevik.android.asl.models;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.converters.MessagingNotificationsConverter;

public class MessagingNotificationModel implements ModelInterface {

    private int id;
    private String threadIdentifier;
    private String type;
    private String msgId;
    private String boxId;
    private String text;
    private String fromNumber;
    private boolean isMedia;

    @Override
    public ModelStorageType getStorageType() {
        return ModelStorageType.SQLITE_DB;
    }

    @Override
    public IDbModelConverter getDbModelConverter() {
        // Builds a fresh converter on each call rather than sharing one.
        return new MessagingNotificationsConverter();
    }

    @Override
    public int getId() {
        // Stays 0 until setId is called.
        return this.id;
    }

    public String getThreadIdentifier() {
        return threadIdentifier;
    }

    public String getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setThreadIdentifier(String threadIdentifier) {
        this.threadIdentifier = threadIdentifier;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // A null text is stored as "", so getText returns null only if setText was never called.
        if (text == null) {
            text = "";
        }
        this.text = text;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public boolean isMedia() {
        return isMedia;
    }

    public void setMedia(boolean media) {
        // Chosen for primitive arguments: setMedia(true) resolves here, not to the Boolean
        // overload.
        isMedia = media;
    }

    public void setMedia(Boolean isMedia) {
        // Boxed overload: null is unboxed nowhere and maps to false, so a missing value from
        // storage cannot throw a NullPointerException here.
        this.isMedia = (isMedia != null) ? isMedia : false;
    }

    @Override
    public String getDbTable() {
        return "messaging_notifications_table";
    }

    @Override
    public String getNamespace() {
        return "messaging_notifications";
    }
}
