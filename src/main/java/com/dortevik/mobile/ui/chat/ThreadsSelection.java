package com.dortevik.mobile.ui.chat;

import androidx.annotation.Nullable;

import com.dortevik.android.asl.chat.models.ChatChannelDomainModel;

class ThreadsSelection extends RecyclerViewSelection<ChatChannelDomainModel> {

    ThreadsSelection() {
        super();
    }

    ThreadsSelection(Mode selectionMode) {
        super(selectionMode);
    }

    @Nullable
    @Override
    String getKey(@Nullable ChatChannelDomainModel channel) {
        // The selection key is the channel id; a null channel gives a null key.
        return channel != null ? channel.getId() : null;
    }
}
