package com.dortevik.android.asl.events;

import com.dortevik.android.asl.managers.interfaces.ILoginManager;

/**
 * The user is being logged out.
 */
public class LogoutEvent {

    private final ILoginManager.LogoutType mType;

    public LogoutEvent(ILoginManager.LogoutType type) {
        mType = type;
    }

    public ILoginManager.LogoutType getType() {
        return mType;
    }

    /**
     * True when the app logged the user out by itself (e.g. the session expired).
     */
    public boolean isAutoLogout() {
        return mType == ILoginManager.LogoutType.AUTO;
    }

    /**
     * True for a logout that the user asked for, or the silent one of a role switch: neither
     * shows a notification.
     */
    public boolean isNormalLogout() {
        return mType == ILoginManager.LogoutType.NORMAL || mType == ILoginManager.LogoutType.SWITCH_ROLE;
    }
}
