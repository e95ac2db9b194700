/*
 * Feeds chat messages to a RecyclerView, newest first: position 0 is the most recent, and position
 * + 1 holds the older neighbour. It creates MessageViewHolders that share one clustering helper
 * and placeholder string, each with its own presenter. On bind it packs the neighbours' timestamps
 * and sender ids into ConversationMessageData. Incoming batches are stripped of messages with
 * empty ids and of ids already held before the base class stores them. Row ids are derived from
 * message ids.
 */
package com.dortevik.mobile.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.android.asl.chat.models.ChatMessageDomainModel;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.chat.messages.IMessageItemPresenterFactory;
import com.dortevik.mobile.ui.chat.messages.MessageItemPresenterFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MessagesAdapter extends AbsMessagingAdapter<ChatMessageDomainModel> {

	private static final String LOG_TAG = "MessagesAdapter".concat(": ");

    /**
     * Receives the adapter position of a tapped media image.
     */
    interface MediaItemActionListener {
		void onMediaClick(int position);
	}

    @NonNull
	private final MediaItemActionListener mMediaItemActionListener;

	/**
	 * One instance is handed to every holder.
	 */
	@NonNull
	private final MessagingClusteringUtils mMessagingClusteringUtils = new MessagingClusteringUtils();

	@NonNull
	private final String mUnknownContactPlaceholder;

	@NonNull
	private final IMessageItemPresenterFactory mMessageItemPresenterFactory;

	/**
	 * Passed to every holder; true hides sender names.
	 */
	private final boolean mIdDirectChannel;

    MessagesAdapter(Context context, LoadingRecyclerViewAdapter.OnLoadMoreListener loadMoreListener, boolean isDirectChannel,
                    AbsMessagingAdapter.ListActionListener listActionListener, MediaItemActionListener mediaItemActionListener) {
		super(context, loadMoreListener, listActionListener);
		mMediaItemActionListener = mediaItemActionListener;
		mMessageItemPresenterFactory = new MessageItemPresenterFactory();

		mIdDirectChannel = isDirectChannel;

		// Resolved once here rather than in each holder.
		mUnknownContactPlaceholder = context.getString(R.string.Unknown);

		// Messages are static by id
		setHasStableIds(true);
	}

	/**
	 * Other view types, such as the loading row, are created by the base adapter.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 0 is a regular message item
		if (viewType == VIEW_TYPE_ITEM) {
			View view = mLayoutInflater.inflate(R.layout.layout_chat_item, parent, false);
			return new MessageViewHolder(view, mContext, mListener, mMediaItemActionListener,
					mIdDirectChannel, mImageHelper, mMessagingClusteringUtils,
					mUnknownContactPlaceholder, mMessageItemPresenterFactory.create());
		}
		return super.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Rows of other types get no binding here.
		if (holder instanceof MessageViewHolder) {
			ChatMessageDomainModel message = mItems.get(position);

			MessageViewHolder.ConversationMessageData messageData = new MessageViewHolder.ConversationMessageData(message);
			messageData.setItemChecked(mSelection.isItemChecked(message));
			messageData.setMostRecent(position == 0);

			// The older neighbour sits one position further down. If that slot is the loading row,
			// the previous timestamp stays 0 and the sender id stays null.
			int prevPos = position + 1;
			if (isPositionValid(prevPos) && getItemViewType(prevPos) != VIEW_TYPE_LOADING) {
				ChatMessageDomainModel previousMessage = getItem(prevPos);
				messageData.setPreviousMessageTs(previousMessage.getCreatedAt());
				messageData.setPreviousMessageFromNumber(previousMessage.getSenderChatUserId());
			}

			// The newer neighbour sits one position up; at position 0 there is none, so the next
			// sender stays null and the timestamp is -1. The sender id is recorded for both
			// directions, but the timestamp only for incoming messages.
			int nextPos = position - 1;
			long nextIncomingMessageTs = -1;
			if (isPositionValid(nextPos)) {
				ChatMessageDomainModel nextMessage = getItem(nextPos);
				if (!MessagingHelper.isOutgoing(nextMessage)) {
					nextIncomingMessageTs = nextMessage.getCreatedAt();
				}
				messageData.setNextMessageFromNumber(nextMessage.getSenderChatUserId());
			}
			messageData.setNextIncomingMessageTs(nextIncomingMessageTs);

			((MessageViewHolder) holder).bindMessage(messageData);
		}
	}

	@Override
	public long getItemId(int position) {
		// The base id is used only when no message exists at this position.
		long id = super.getItemId(position);
		ChatMessageDomainModel message = getItem(position);

		id = (message == null) ? id : getMessageItemId(message);

		return id;
	}

	/**
	 * Derived from the string id, so a message keeps the same row id however its position changes,
	 * which is what stable ids require.
	 */
	private long getMessageItemId(@NonNull ChatMessageDomainModel message) {
		return message.getId().hashCode();
	}

	/**
	 * Each call builds a new multi-selection instance.
	 */
	@NonNull
	@Override
	public MessagesSelection getSelection() {
		return new MessagesSelection(RecyclerViewSelection.Mode.MULTI_SELECTION);
	}

	/**
	 * Removes rejected entries from the caller's list itself. A null list is passed on unchanged.
	 */
	@Override
	void addItems(@Nullable List<ChatMessageDomainModel> model) {
		if (model != null) {
			int modelLen = model.size();
			int len = mItems.size();
			for (Iterator<ChatMessageDomainModel> iterator = model.iterator(); iterator.hasNext(); ) {
				ChatMessageDomainModel value = iterator.next();
				String messageId = value.getId();
				if (TextUtils.isEmpty(messageId)) {
					ASLog.e(LOG_TAG + "addItems: Incorrect message.");
					iterator.remove();
					continue;
				}

				// Only the newest stretch of held items is checked. For example, with 50 held and
				// 20 incoming, indices 49 down to 30 are compared. With 10 held and 20 incoming,
				// all 10 are compared.
				int startIndex = modelLen <= len ? len - modelLen : 0;
				for (int i = len - 1; i >= startIndex; --i) {
					if (messageId.equals(mItems.get(i).getId())) {
						iterator.remove();
						break;
					}
				}


			}
		}
		super.addItems(model);
	}

	@Override
	void removeSelectedItems() {
		// Matched by message id, the key MessagesSelection uses.
		Set<String> selectedItemIds = mSelection.getSelectedItemsKeys();
		for (Iterator<ChatMessageDomainModel> iterator = mItems.iterator(); iterator.hasNext(); ) {
			ChatMessageDomainModel item = iterator.next();
			if (item != null && selectedItemIds.contains(item.getId())) {
				iterator.remove();
			}
		}
		// Rows may be removed from anywhere, so the whole list is redrawn.
		notifyDataSetChanged();
	}
}
