/*
 * Lets chat messages be selected by their message id, which removeSelectedItems in MessagesAdapter
 * matches against; a null message gives a null key.
 */
package com.dortevik.mobile.ui.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.android.asl.chat.models.ChatMessageDomainModel;

class MessagesSelection extends RecyclerViewSelection<ChatMessageDomainModel> {

	MessagesSelection() {
	}

	MessagesSelection(@NonNull RecyclerViewSelection.Mode defaultSelectionMode) {
		super(defaultSelectionMode);
	}

	@Nullable
	@Override
	String getKey(@Nullable ChatMessageDomainModel model) {
		return (model == null ? null : model.getId());
	}
}
