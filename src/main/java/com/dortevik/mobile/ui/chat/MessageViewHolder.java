/*
 * Binds one chat row of a RecyclerView. It picks text or media content, aligns and colors the
 * bubble by direction and selection, and shows or hides the date, sender name and avatar depending
 * on whether the row clusters with its neighbours. The adapter passes bindMessage a
 * ConversationMessageData holding the neighbouring messages' timestamps and sender ids, and
 * MessagingClusteringUtils makes each clustering decision. The presenter is attached in the
 * constructor and told about every bound message. The IMessageItemView methods let it fill the
 * media image, and a loaded thumbnail is reported back to it. Clicks become adapter positions
 * passed to the listeners.
 */
package com.dortevik.mobile.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.android.asl.chat.models.ChatMessageDomainModel;
import com.dortevik.android.asl.chat.models.ChatUserDomainModel;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.CircleTransform;
import com.dortevik.mobile.ui.chat.messages.IMessageItemPresenter;
import com.dortevik.mobile.ui.chat.messages.IMessageItemView;
import com.dortevik.mobile.ui.chat.multimedia.MediaItemType;
import com.dortevik.mobile.ui.chat.multimedia.MultimediaViewsHelper;
import com.dortevik.mobile.ui.common.contacts.ImageHelper;
import com.dortevik.mobile.utilities.RelativeDateTimeUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * One holder is reused across many messages, so bindMessage must reset every view whose state
 * depends on the message.
 */
class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, IMessageItemView {

    private final LinearLayout mRootView;
    private final ImageView mErrorIndicator;
    private final TextView mText;
    private final ImageView mMedia;
    private final LinearLayout mMessageBubble;
    private final ViewGroup mMessageContainer;
    private final TextView mMessageTime;
    private final TextView mMessageFrom;
    private final TextView mMessageState;
    private final ImageView mContactImage;
    private final ImageView mVideoPlayButton;

    /**
     * Used for resources, colors, strings and date formatting during binding.
     */
    private Context mContext;

    @Nullable
    private ImageHelper mImageHelper;

    /**
     * When null, item clicks and long clicks are dropped.
     */
    @Nullable
    private AbsMessagingAdapter.ListActionListener mListListener;

    /**
     * When null, taps on the media image are dropped.
     */
    @Nullable
    private MessagesAdapter.MediaItemActionListener mMediaItemActionListener;

    /**
     * When true, the sender name is never shown.
     */
    private boolean mIsDirectChannel;

    /**
     * The adapter shares one instance across all of its holders.
     */
    @NonNull
    private final MessagingClusteringUtils mMessagingClusteringUtils;

    /**
     * Shown as the sender name when no user name or extension is available.
     */
    @NonNull
    private final String mUnknownContactPlaceholder;

    /**
     * Each holder has its own presenter, which stays attached to this view for the holder's
     * lifetime.
     */
    @NonNull
    private IMessageItemPresenter mPresenter;

    /**
     * The adapter calls this once per created row.
     */
    MessageViewHolder(View messageView, Context context, @Nullable AbsMessagingAdapter.ListActionListener listener, @Nullable MessagesAdapter.MediaItemActionListener listener2,
                      boolean isDirectChannel, @Nullable ImageHelper imageHelper, @NonNull MessagingClusteringUtils messagingClusteringUtils,
                      @NonNull String unknownContactPlaceholder, @NonNull IMessageItemPresenter presenter) {
        super(messageView);

        mContext = context;
        mListListener = listener;
        mMediaItemActionListener = listener2;
        mImageHelper = imageHelper;

        mRootView = messageView.findViewById(R.id.root_view);
        // The root, bubble and media views all share the same two handlers; onClick tells them
        // apart by view id.
        mRootView.setOnClickListener(this);
        mRootView.setOnLongClickListener(this);

        mErrorIndicator = messageView.findViewById(R.id.message_error_button);
        mText = messageView.findViewById(R.id.message_text);

        mMedia = messageView.findViewById(R.id.message_media);
        mMedia.setOnClickListener(this);
        mMedia.setOnLongClickListener(this);

        mMessageBubble = messageView.findViewById(R.id.message_bubble);
        mMessageBubble.setOnClickListener(this);
        mMessageBubble.setOnLongClickListener(this);

        mMessageContainer = messageView.findViewById(R.id.message_container);
        mMessageTime = messageView.findViewById(R.id.message_time);
        mMessageFrom = messageView.findViewById(R.id.message_from);
        mMessageState = messageView.findViewById(R.id.message_state);
        mContactImage = messageView.findViewById(R.id.contact_image);
        mVideoPlayButton = messageView.findViewById(R.id.video_play_button);

        mIsDirectChannel = isDirectChannel;

        mMessagingClusteringUtils = messagingClusteringUtils;
        mUnknownContactPlaceholder = unknownContactPlaceholder;
        mPresenter = presenter;
        // Attaching last means every view field is already assigned if the presenter calls back
        // into this view.
        mPresenter.attach(this);
    }

    /**
     * Relies on the adapter having filled the neighbour fields of messageData; a missing neighbour
     * leaves a timestamp of 0 and a null sender id.
     */
    void bindMessage(final ConversationMessageData messageData) {
        ChatMessageDomainModel message = messageData.getMessage();

        // A non-empty media id alone makes this a media row, even if the message also carries
        // text.
        if (!TextUtils.isEmpty(message.getMediaId())) {
            // Media message
            mText.setVisibility(View.GONE);
            mMedia.setVisibility(View.VISIBLE);
        } else {
            // Text message
            mText.setVisibility(View.VISIBLE);
            mMedia.setVisibility(View.GONE);
            // The media id passed here is empty, because media rows take the other branch.
            mText.setText(MessagingHelper.getMessageDisplayText(mContext, message.getText(), message.getMediaId()));
        }

        boolean isOutgoingMessage = MessagingHelper.isOutgoing(message);
        // Outgoing messages are pushed to the end edge and incoming ones to the start edge.
        mRootView.setGravity(isOutgoingMessage ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.START | Gravity.CENTER_VERTICAL);

        // Fresh params on every bind mean only one side carries a margin. If a recycled holder
        // kept its old params after switching direction, both margins would end up set.
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.chat_horizontal_margin);

        // The margin goes on the side away from the bubble's edge. An outgoing bubble keeps a gap
        // from the start edge, and an incoming one keeps a gap from the end edge.
        if (isOutgoingMessage) {
            containerLayoutParams.setMarginStart(margin);
        } else {
            containerLayoutParams.setMarginEnd(margin);
        }
        mMessageContainer.setLayoutParams(containerLayoutParams);

        int messageBackgroundRes;
        int textColorRes;
        // Selection overrides direction. A checked message uses the selected bubble and the
        // reversed text color whether it was sent or received.
        if (messageData.isItemChecked()) {
            messageBackgroundRes = R.drawable.message_bubble_selected;
            textColorRes = R.color.text_rev_primary;
        } else if (isOutgoingMessage) {
            messageBackgroundRes = R.drawable.message_bubble_out;
            textColorRes = R.color.text_rev_primary;
        } else {
            messageBackgroundRes = R.drawable.message_bubble_in;
            textColorRes = R.color.text_primary;
        }

        mMessageBubble.setBackgroundResource(messageBackgroundRes);
        mText.setTextColor(ContextCompat.getColor(mContext, textColorRes));
        // Links get the same color as the text, so they stay readable on every bubble background.
        mText.setLinkTextColor(ContextCompat.getColor(mContext, textColorRes));
        // Compares this message with the previous one (older, in the adapter's newest-first
        // order). With no previous message the timestamp is 0.
        boolean isMessagesClusteredByTime = mMessagingClusteringUtils.canMessagesBeClusteredByTime(messageData.getPreviousMessageTs(), message.getCreatedAt());

        displayMessageTime(message, isMessagesClusteredByTime);
        displayFromView(messageData, message, isMessagesClusteredByTime);
        displayContactIcon(messageData, message);

        String messageStateString = null;
        if (TextUtils.isEmpty(messageStateString)) {
            mMessageState.setVisibility(View.GONE);
        } else {
            mMessageState.setText(messageStateString);
            mMessageState.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
            mMessageState.setVisibility(View.VISIBLE);
        }

        mErrorIndicator.setVisibility(View.GONE);
        mPresenter.messageBound(message);
    }

    /**
     * The date is hidden for a message that clusters in time with the previous one, so it appears
     * only at the start of a run.
     */
    private void displayMessageTime(ChatMessageDomainModel message, boolean isClusteredByTime) {
        if (isClusteredByTime) {
            mMessageTime.setVisibility(View.GONE);
        } else {
            mMessageTime.setText(RelativeDateTimeUtils.INSTANCE.formatDateTime(mContext,
                    message.getCreatedAt(), RelativeDateTimeUtils.DateTimeFormat.DATE_ONLY));
            mMessageTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In a group channel, the name is hidden only when the previous message has the same sender
     * and clusters in time. For example, two incoming messages in a row from user A within the
     * time window show the name on the first only. If the previous message came from B, the name
     * is shown again.
     */
    private void displayFromView(ConversationMessageData messageData, ChatMessageDomainModel message, boolean isClusteredByTime) {
        if (mIsDirectChannel || MessagingHelper.isOutgoing(message)) {
            hideFromView();
            return;
        }

        String senderId = message.getSenderChatUserId();
        boolean isMessagesClusteredByFromNumber = mMessagingClusteringUtils.canMessagesBeClusteredByNumber(senderId, messageData.getPreviousMessageFromNumber());

        if (isMessagesClusteredByFromNumber && isClusteredByTime) {
            hideFromView();
        } else {
            showFromView(message.getSender());
        }
    }

    /**
     * Builds the name from user name and extension. A null contact gives an empty string, both
     * parts give the chat_sender_name format, and a user name alone gives the user name. Otherwise
     * the extension is returned as is, which may itself be empty or null.
     */
    private String getSenderDisplayName(@Nullable ChatUserDomainModel contact) {
        if (contact == null) {
            return "";
        }
        String userName = contact.getUserName();
        String extension = contact.getExtension();

        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(extension)) {
            return mContext.getString(R.string.chat_sender_name, userName, extension);
        } else if (!TextUtils.isEmpty(userName)) {
            return userName;
        } else {
            return extension;
        }
    }

    private void showFromView(ChatUserDomainModel sender) {
        String contactName = getSenderDisplayName(sender);

        // TextUtils.isEmpty treats null as empty, so a missing extension also falls back to the
        // placeholder.
        String fromString = TextUtils.isEmpty(contactName) ? mUnknownContactPlaceholder : contactName;
        mMessageFrom.setText(fromString);
        mMessageFrom.setVisibility(View.VISIBLE);
    }

    private void hideFromView() {
        mMessageFrom.setVisibility(View.GONE);
    }

    /**
     * The avatar goes on the last incoming message of a run. It is shown when the next (newer)
     * message has a different sender, or when it does not cluster in time with the next incoming
     * timestamp. The adapter sets that timestamp to -1 when the next message is outgoing or
     * absent. Otherwise the avatar is INVISIBLE rather than GONE, so it keeps its space and
     * bubbles in a run stay aligned.
     */
    private void displayContactIcon(ConversationMessageData messageData, ChatMessageDomainModel message) {
        if (MessagingHelper.isOutgoing(message)) {
            mContactImage.setVisibility(View.GONE);
            return;
        }

        if (!mMessagingClusteringUtils.canMessagesBeClusteredByNumber(message.getSenderChatUserId(), messageData.getNextMessageFromNumber()) ||
                !mMessagingClusteringUtils.canMessagesBeClusteredByTime(message.getCreatedAt(), messageData.getNextIncomingMessageTs())) {

            showContactIcon(message.getSender());
        } else {
            mContactImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Without a sender the slot stays reserved but empty. Otherwise Picasso loads the avatar URL,
     * shows a placeholder meanwhile and crops the result to a circle.
     */
    private void showContactIcon(ChatUserDomainModel sender) {
        if (sender == null) {
            mContactImage.setVisibility(View.INVISIBLE);
            return;
        }
        mContactImage.setVisibility(View.VISIBLE);
        Picasso.get().load(sender.getAvatarUrl())
                .placeholder(R.drawable.ic_contact_extension)
                .transform(new CircleTransform())
                .into(mContactImage);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // NO_POSITION means the holder is not tied to a current item, for example during removal,
        // so the click is ignored.
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            switch (id) {
                // Taps on the media image go to the media listener. Taps on the root or bubble
                // count as item clicks.
                case R.id.message_media:
                    if (mMediaItemActionListener != null) {
                        mMediaItemActionListener.onMediaClick(position);
                    }
                    break;
                default:
                    if (mListListener != null) {
                        mListListener.onItemClick(position);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int position = getAdapterPosition();
        if (mListListener != null && position != RecyclerView.NO_POSITION) {
            mListListener.onItemLongClick(position);
        }
        // Returning true consumes the long press, even without a listener, so Android does not
        // also deliver a click for it.
        return true;
    }

    @Override
    public void show(@NonNull MediaItemType mediaType, @NonNull Uri uri) {
        // Shows the type-specific placeholder until the URI loads. Only a successful load is
        // reported to the presenter.
        Picasso.get().load(uri)
                .placeholder(MultimediaViewsHelper.getMediaPlaceHolder(mediaType))
                .into(mMedia, new Callback() {
                    @Override
                    public void onSuccess() {
                        mPresenter.thumbnailShown();
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    @Override
    public void showPlaceholderPreview(@NonNull MediaItemType mediaType) {
        // Uses the same type-specific placeholder as show, without loading anything.
        mMedia.setImageResource(MultimediaViewsHelper.getMediaPlaceHolder(mediaType));
    }

    @Override
    public void showDefaultPlaceholder() {
        mMedia.setImageResource(MultimediaViewsHelper.getDefaultMediaPlaceholder());
    }

    @Override
    public void setVideoButtonVisibility(boolean visible) {
        mVideoPlayButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Per-bind snapshot built by MessagesAdapter.onBindViewHolder from the message and its
     * neighbours in the list. Fields the adapter does not set keep Java defaults: false, 0 or
     * null.
     */
    static class ConversationMessageData {

        private ChatMessageDomainModel mMessage;
        private boolean mIsItemChecked;
        private boolean mIsMostRecent;
        /**
         * The adapter stores -1 here when the newer neighbour is outgoing or absent.
         */
        private long mNextIncomingMessageTs;
        private long mPreviousMessageTs;
        /**
         * Sender id of the older neighbour, compared with this message's sender to decide whether
         * the name can be hidden.
         */
        private String mPreviousMessageFromNumber;
        private String mNextMessageFromNumber;

        ConversationMessageData(ChatMessageDomainModel message) {
            mMessage = message;
        }

        ChatMessageDomainModel getMessage() {
            return mMessage;
        }

        boolean isItemChecked() {
            return mIsItemChecked;
        }

        boolean isMostRecent() {
            return mIsMostRecent;
        }

        long getNextIncomingMessageTs() {
            return mNextIncomingMessageTs;
        }

        long getPreviousMessageTs() {
            return mPreviousMessageTs;
        }

        void setItemChecked(boolean itemChecked) {
            mIsItemChecked = itemChecked;
        }

        void setMostRecent(boolean mostRecent) {
            mIsMostRecent = mostRecent;
        }

        void setNextIncomingMessageTs(long nextIncomingMessageTs) {
            mNextIncomingMessageTs = nextIncomingMessageTs;
        }

        void setPreviousMessageTs(long previousMessageTs) {
            mPreviousMessageTs = previousMessageTs;
        }

        String getPreviousMessageFromNumber() {
            return mPreviousMessageFromNumber;
        }

        void setPreviousMessageFromNumber(String previousMessageFromNumber) {
            mPreviousMessageFromNumber = previousMessageFromNumber;
        }

        String getNextMessageFromNumber() {
            return mNextMessageFromNumber;
        }

        void setNextMessageFromNumber(String nextMessageFromNumber) {
            mNextMessageFromNumber = nextMessageFromNumber;
        }
    }
}
