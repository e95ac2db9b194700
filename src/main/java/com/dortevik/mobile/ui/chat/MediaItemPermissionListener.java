package com.dortevik.mobile.ui.chat;

// PermissionChangedListener is an inner class of the fragment, so it needs the fragment as its outer instance
public final class MediaItemPermissionListener extends ThreadMessagesFragment.PermissionChangedListener {
    private final ThreadMessagesFragment fragment;
    private final int position;

    public MediaItemPermissionListener(ThreadMessagesFragment fragment, int position) {
        fragment.super();
        this.fragment = fragment;
        this.position = position;
    }

    /**
     * Opens the media at the adapter position captured when the listener was built, once
     * permission is granted.
     */
    @Override
    public void permissionAllowed() {
        fragment.onMediaClicked(position);
    }
}
