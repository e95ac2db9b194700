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
}
