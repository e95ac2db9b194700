package com.dortevik.jcc.types;

/**
 * Value types of the client logger. Each constant carries the int that crosses JNI (getValue);
 * the native side stores that number, so a value must never be reused for another constant.
 */
public final class CLTypes {

    private CLTypes() {
    }

    /**
     * Reachability of the network. getValue equals the ordinal: SharedLibUtils stores the value
     * and reads it back as an index into values(), and 0 (no value stored) means NOT_REACHABLE.
     */
    public enum NetworkStatus {
        NOT_REACHABLE(0),
        REACHABLE_VIA_WIFI(1),
        REACHABLE_VIA_WWAN(2);

        private final int mValue;

        NetworkStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Level of a debug message. A message passes the logger's filter when its value is above
     * LOG_LEVEL_NONE and not above the level set through setLogLevel (the configuration's log
     * level: 0 in release builds, 6 in debug builds). The numbers follow the PJSIP levels that
     * the call manager hands over unchanged.
     */
    public enum LogLevel {
        LOG_LEVEL_NONE(0),
        LOG_LEVEL_ERROR(1),
        LOG_LEVEL_WARNING(2),
        LOG_LEVEL_INFO(3),
        LOG_LEVEL_DEBUG(4),
        LOG_LEVEL_VERBOSE(5),
        LOG_LEVEL_TRACE(6);

        private final int mValue;

        LogLevel(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Subject of a problem the user reports (logReportedIssue).
     */
    public enum IssueCategory {
        CALL_QUALITY(1),
        CALL_DROPPED(2),
        CALL_NOT_RECEIVED(3),
        MESSAGING(4),
        VOICEMAIL(5),
        LOGIN(6),
        OTHER(7);

        private final int mValue;

        IssueCategory(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Category of a UI event (the first of the three ids logged by logUIEvent).
     */
    public enum GaCategory {
        GA_CAT_USER_LOGIN(1),
        GA_CAT_AUTO_LOGIN(2),
        GA_CAT_USER_ACTIVITY(3),
        GA_CAT_SIGNUP(4),
        GA_CAT_OUT_CALL_ATTEMPT(5),
        GA_CAT_TRANSFER(6),
        GA_CAT_VOICEMAIL(7),
        GA_CAT_MSG_MESSAGE(8),
        GA_CAT_MSG_THREAD(9),
        GA_CAT_MSG_THREAD_DETAILS(10),
        GA_CAT_PREFERENCES(11),
        GA_CAT_PROFILE_EMAIL(12),
        GA_CAT_PROFILE_PASSWORD(13),
        GA_CAT_RATING(14),
        GA_CAT_REPORT_ISSUE(15),
        GA_CAT_DND(16);

        private final int mValue;

        GaCategory(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Action of a UI event (the second id logged by logUIEvent).
     */
    public enum GaAction {
        GA_USER_LOGIN_LOGIN_ATTEMPT(1),
        GA_USER_LOGIN_LOGIN_SUCCESSFUL(2),
        GA_USER_LOGIN_LOGIN_FAILURE(3),
        GA_AUTOLOGIN(4),
        GA_CALLING_MODE_CONTINUE(5),
        GA_CALLING_MODE_SKIP(6),
        GA_SIGNUP_BUTTON_CLICK(7),
        GA_USER_ACTIVITY_APP_BROUGHT_TO_FOREGROUND(8),
        GA_OUT_CALL_ATTEMPT_FROM_KEYPAD_SCREEN(9),
        GA_OUT_CALL_ATTEMPT_FROM_CONTACT_SCREEN(10),
        GA_OUT_CALL_ATTEMPT_FROM_VOICEMAIL_DETAILS_SCREEN(11),
        GA_MSG_FROM_MSG_LIST_SCREEN(12),
        GA_TRANSFER_TO_AN_EXTENSION(13),
        GA_TRANSFER_TO_MY_VOICEMAIL(14),
        GA_TRANSFER_TO_ANOTHER_VOICEMAIL(15),
        GA_VOICEMAIL_OPEN(16),
        GA_MSG_SEND_ATTEMPT(17),
        GA_MSG_DELETE_ATTEMPT(18),
        GA_MSG_DELETE(19),
        GA_MSG_MARK_READ(20),
        GA_MSG_RETRY_SEND_ERROR(21),
        GA_MSG_RETRY_SEND_PENDING(22),
        GA_MSG_RETRY_DELETE_PENDING(23),
        GA_MSG_ADD_PARTICIPANT_CLICK(24),
        GA_MSG_MESSAGING_INBOX_SAVED(25),
        GA_PREFERENCES_VOICEMAIL_PREFERENCES_SAVED(26),
        GA_PROFILE_ATTEMPT(27),
        GA_PROFILE_CHANGED(28),
        GA_PROFILE_FAILED(29),
        GA_PROFILE_ACCOUNT_LOGOUT(30),
        GA_RATING_CALL_RATING_SUBMITTED(31),
        GA_RATING_WRITE_APP_STORE_REVIEW(32),
        GA_RATING_NOT_NOW_REVIEW(33),
        GA_REPORT_ISSUE_USER_SUBMITS_REPORT(34),
        GA_DND_MOVE_TO_MORE_TAB(35);

        private final int mValue;

        GaAction(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Label of a UI event (the third id logged by logUIEvent). EVENT_USER_NO_LABEL is what the
     * two-argument form logs.
     */
    public enum GaLabel {
        EVENT_USER_NO_LABEL(0),
        EVENT_USER_ACCEPTED(1),
        EVENT_USER_DECLINED(2),
        EVENT_USER_LOGIN_FAILED_BAD_CREDENTALS(3),
        EVENT_USER_LOGIN_FAILED_DEVICE_NOT_ADDED(4),
        EVENT_USER_LOGIN_FAILED_NON_PRIMARY(5),
        EVENT_USER_LOGIN_FAILED_NETWORK_ERROR(6),
        EVENT_USER_LOGIN_FAILED_INTERNAL_SERVER_ERROR(7),
        EVENT_USER_LOGIN_FAILED_MAINTENANCE(8),
        EVENT_USER_CALL_RATING_1(9),
        EVENT_USER_CALL_RATING_2(10),
        EVENT_USER_CALL_RATING_3(11),
        EVENT_USER_CALL_RATING_4(12),
        EVENT_USER_CALL_RATING_5(13),
        EVENT_MSG_TEXT_ONE_TO_ONE(14),
        EVENT_MSG_TEXT_GROUP(15);

        private final int mValue;

        GaLabel(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Screen shown to the user (logUIView). OOMA_SCREEN_INVALID stands for a screen that has no
     * id of its own.
     */
    public enum OomaScreen {
        OOMA_SCREEN_INVALID(0),
        OOMA_SCREEN_SPLASH_ANIMATION(1),
        OOMA_SCREEN_LOGIN(2),
        OOMA_SCREEN_LOGIN_ERROR(3),
        OOMA_SCREEN_LEGAL(4),
        OOMA_SCREEN_911_DISCLAIMER(5),
        OOMA_SCREEN_CELLPHONE_NUMBER(6),
        OOMA_SCREEN_DIALPAD(7),
        OOMA_SCREEN_CONTACTS(8),
        OOMA_SCREEN_COMPANY_DIRECTORY(9),
        OOMA_SCREEN_FAVORITES(10),
        OOMA_SCREEN_CONTACT_DETAILS(11),
        OOMA_SCREEN_VOICEMAIL_DETAILS(12),
        OOMA_SCREEN_MSG_THREAD_LIST(13),
        OOMA_SCREEN_MSG_MSG_LIST(14),
        OOMA_SCREEN_MSG_THREAD_DETAILS(15),
        OOMA_SCREEN_MSG_MSG_NOT_AVAILABLE(16),
        OOMA_SCREEN_MSG_MSG_NOT_SUPPORTED(17),
        OOMA_SCREEN_MORE(18),
        OOMA_SCREEN_HELP(19),
        OOMA_SCREEN_REPORT_ISSUE(20),
        OOMA_SCREEN_CHANGE_EMAIL(21),
        OOMA_SCREEN_PREFERENCES_CALLFWD(22),
        OOMA_SCREEN_PREFERENCES_CALLING_MODE(23),
        OOMA_SCREEN_PREFERENCES_OUTGOING_CALLER_ID(24),
        OOMA_SCREEN_CALL_RATING(25),
        OOMA_SCREEN_CALL_RATING_GET_FEEDBACK(26);

        private final int mValue;

        OomaScreen(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
