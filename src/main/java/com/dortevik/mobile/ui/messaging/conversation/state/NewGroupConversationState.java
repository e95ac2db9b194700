/*
 * Group variant of the new-conversation screen state: it asks for an empty container, uses the
 * group title string and marks the fragment arguments as group mode.
 */
package com.dortevik.mobile.ui.messaging.conversation.state;

import android.os.Bundle;

import com.dortevik.mobile.R;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;
import org.parceler.ParcelProperty;

@Parcel
public class NewGroupConversationState extends BaseNewConversationState {

    @Override
    boolean isEmptyContainerRequired() {
        return true;
    }

    @Override
    int getTitleResId() {
        return R.string.MessagingNewGroupConversation;
    }

    /**
     * Parceler builds instances through this constructor, passing in the saved confirm-enabled
     * flag.
     */
    @ParcelConstructor
    NewGroupConversationState(@ParcelProperty("isConfirmEnabled") boolean isConfirmEnabled) {
        super(isConfirmEnabled);
    }

    @Override
    public Bundle getFragmentArgs() {
        final Bundle fragmentArgs = super.getFragmentArgs();
        fragmentArgs.putBoolean("extra_group_mode", true);
        return fragmentArgs;
    }
}
