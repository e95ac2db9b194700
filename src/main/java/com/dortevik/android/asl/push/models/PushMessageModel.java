/*
 * Mutable push model holding remote party name and number, an inception number, log level, push
 * ID, ringtone URL, saved and new message counts, a timestamp and a call-rating flag, each with a
 * getter and setter and no validation.
 */
package com.dortevik.android.asl.push.models;

public class PushMessageModel extends BasePushMessageModel {

    public static final int UNDEFINED = -1;

    private String remoteName;
    private String remoteNumber;
    private String inceptionNumber;
    private String logLevel;
    private String pushId;
    private String ringtoneUrl;
    private int savedMsgs;
    private int newMsgs;
    /**
     * Starts at UNDEFINED (-1) rather than 0, so a reader can tell a push whose timestamp was
     * never set from one stamped at zero; savedMsgs and newMsgs have no such marker and default to
     * 0.
     */
    private long timestamp = UNDEFINED;
    private boolean callRatingMode;

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemoteNumber() {
        return remoteNumber;
    }

    public void setRemoteNumber(String remoteNumber) {
        this.remoteNumber = remoteNumber;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isCallRatingModeEnabled() {
        return callRatingMode;
    }

    /**
     * This setter and both readers, isCallRatingModeEnabled and getCallRaingModeEnabled, work on
     * the single callRatingMode field.
     */
    public void setCallRaingModeEnabled(boolean callRatingMode) {
        this.callRatingMode = callRatingMode;
    }

    public boolean getCallRaingModeEnabled() {
        return callRatingMode;
    }

    public int getSavedMsgs() {
        return savedMsgs;
    }

    public void setSavedMsgs(int savedMsgs) {
        this.savedMsgs = savedMsgs;
    }

    public int getNewMsgs() {
        return newMsgs;
    }

    public void setNewMsgs(int newMsgs) {
        this.newMsgs = newMsgs;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getInceptionNumber() {
        return inceptionNumber;
    }

    public void setInceptionNumber(String inceptionNumber) {
        this.inceptionNumber = inceptionNumber;
    }

    public String getDistinctiveRingtoneUrl() {
        return ringtoneUrl;
    }

    public void setDistinctiveRingtoneUrl(String url) {
        ringtoneUrl = url;
    }

}
