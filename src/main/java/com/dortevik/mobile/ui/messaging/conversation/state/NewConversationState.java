package com.dortevik.mobile.ui.messaging.conversation.state;

import android.os.Bundle;

import com.dortevik.mobile.R;

import org.parceler.Parcel;

/**
 * Parceler saves this state. Group mode is always false here, and confirm starts disabled.
 */
@Parcel
public class NewConversationState extends BaseNewConversationState {

    @Override
    boolean isEmptyContainerRequired() {
        return true;
    }

    @Override
    int getTitleResId() {
        return R.string.MessagingNewConversation;
    }

    /*Constructor should be default, not private, because Parcelable tries to call default constructor for instance initialization*/
    NewConversationState() {
        super(false);
    }

    @Override
    public Bundle getFragmentArgs() {
        final Bundle fragmentArgs = super.getFragmentArgs();
        // Overwrites any value the base args hold for this key. The group state puts true under
        // the same key.
        fragmentArgs.putBoolean("extra_group_mode", false);
        return fragmentArgs;
    }
}
