package com.dortevik.mobile.ui.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.android.asl.chat.models.ChatChannelDomainModel;
import com.dortevik.android.asl.chat.models.ChatUserDomainModel;
import com.dortevik.android.messaging.Message;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.CircleTransform;
import com.dortevik.mobile.ui.common.contacts.ImageHelper;
import com.dortevik.mobile.utilities.RelativeDateTimeUtils;
import com.squareup.picasso.Picasso;

/**
 * Binds one channel row. Holders are recycled, so each bind must reset every view it can change.
 */
class ThreadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private static final int INVALID_INDICATOR_RES = -1;
    private static final String LEFT_BRACKET = "<";
    private static final String RIGHT_BRACKET = ">";

    private Context mContext;
    private AbsMessagingAdapter.ListActionListener mListener;
    private ImageHelper mImageHelper;
    private final CircleTransform mCircleTransform;

    private View mThreadContainer;
    private ImageView mSingleContactIcon;
    private ImageView mGroupContactIcon;
    private FrameLayout mSingleIconContainer;
    private FrameLayout mGroupIconContainer;
    private ImageView mLastErrorIndicator;
    private TextView mPeopleCount;
    private TextView mLastUpdateTime;
    private TextView mContactName;
    private TextView mLastMessageLabelText;
    private TextView mLastMessageText;
    private TextView mUnreadCount;

    ThreadViewHolder(View itemView, Context context, AbsMessagingAdapter.ListActionListener listener,
                     ImageHelper imageHelper) {
        super(itemView);
        mContext = context;
        mListener = listener;
        mImageHelper = imageHelper;
        mCircleTransform = new CircleTransform();

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        mThreadContainer = itemView;

        mSingleContactIcon = (ImageView) itemView.findViewById(R.id.single_thread_icon);
        mGroupContactIcon = (ImageView) itemView.findViewById(R.id.group_thread_icon);
        mSingleIconContainer = (FrameLayout) itemView.findViewById(R.id.single_thread_icon_container);
        mGroupIconContainer = (FrameLayout) itemView.findViewById(R.id.group_thread_icon_container);

        mLastErrorIndicator = (ImageView) itemView.findViewById(R.id.thread_error_indicator);
        mPeopleCount = (TextView) itemView.findViewById(R.id.people_counter);
        mLastUpdateTime = (TextView) itemView.findViewById(R.id.thread_update_time);
        mContactName = (TextView) itemView.findViewById(R.id.thread_contact);
        mLastMessageLabelText = (TextView) itemView.findViewById(R.id.thread_message_label);
        mLastMessageText = (TextView) itemView.findViewById(R.id.thread_message);
        mUnreadCount = (TextView) itemView.findViewById(R.id.unread_counter);
    }

    void bindThread(ChannelVO item) {
        ChatChannelDomainModel channel = item.getChannel();

        Message.Direction direction = channel.getLastMessageDirection();

        // The error indicator is hidden on every bind and nothing here shows it again.
        mLastErrorIndicator.setVisibility(View.GONE);
        long unreadCount = channel.getUnreadCount();
        // Bold text and the counter appear only when there are unread messages and the last
        // message came in. Unread threads whose last message went out look read.
        if (unreadCount > 0 && MessagingHelper.isIncoming(direction)) {
            mContactName.setTypeface(null, Typeface.BOLD);
            mLastMessageText.setTypeface(null, Typeface.BOLD);
            mUnreadCount.setText(String.valueOf(unreadCount));
            mUnreadCount.setVisibility(View.VISIBLE);
        } else {
            mContactName.setTypeface(null, Typeface.NORMAL);
            mLastMessageText.setTypeface(null, Typeface.NORMAL);
            mUnreadCount.setVisibility(View.GONE);
        }
        mContactName.setText(channel.getUserVisibleName());

        String avatarUrl;
        // Every row uses the single-contact icon, and the group container stays hidden.
        mGroupIconContainer.setVisibility(View.INVISIBLE);
        mSingleIconContainer.setVisibility(View.VISIBLE);
        avatarUrl = null;
        // A checked row shows the check mark instead of the avatar. Only unchecked rows load the
        // avatar, and a null URL leaves Picasso's placeholder.
        if (item.isItemChecked()) {
            mThreadContainer.setBackgroundResource(R.color.selected_list_item);
            Picasso.get().cancelRequest(mSingleContactIcon);
            mSingleContactIcon.setImageResource(R.drawable.grid_check_circle);
        } else {
            mThreadContainer.setBackgroundResource(android.R.color.transparent);
            ChatUserDomainModel recipient = channel.getRecipient();
            avatarUrl = recipient != null ? recipient.getAvatarUrl() : null;
            Picasso.get()
                    .load(avatarUrl)
                    .placeholder(R.drawable.ic_contact_extension)
                    .transform(mCircleTransform)
                    .into(mSingleContactIcon);
        }

        int labelVisibility = View.GONE;
        // A draft takes precedence over the last message and is the only case that shows the
        // label. Without either text or media, a gray "<EMPTY>" is shown.
        if (channel.getDraft() == null) {
            if (MessagingHelper.isChannelMessageValid(channel)) {
                mLastMessageText.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                mLastMessageText.setText(getThreadDisplayText(channel, direction));
            } else {
                mLastMessageText.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text_color));
                String message = LEFT_BRACKET + mContext.getString(R.string.EMPTY) + RIGHT_BRACKET;
                mLastMessageText.setText(message);
            }
        } else {
            labelVisibility = View.VISIBLE;
            mLastMessageText.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
            mLastMessageText.setText(channel.getDraft().getMessage());
        }
        mLastMessageLabelText.setVisibility(labelVisibility);

        long lastAccessTime = channel.getLastMessageTs();
        mLastUpdateTime.setText(RelativeDateTimeUtils.INSTANCE.formatDateTime(mContext, lastAccessTime, RelativeDateTimeUtils.DateTimeFormat.TIME_FOR_TODAY));
    }

    /**
     * Prefixes outgoing messages with "You" and incoming ones with the sender's extension label.
     * When an incoming message has no sender or the direction is neither, the message is shown
     * bare.
     */
    private CharSequence getThreadDisplayText(ChatChannelDomainModel channel, Message.Direction direction) {
        if (!MessagingHelper.isChannelMessageValid(channel)) {
            return mContext.getText(R.string.MediaMessagesNotSupported);
        }
        String message = MessagingHelper.getMessageDisplayText(mContext, channel.getLastText(),
                channel.getLastMedia());
        String prefix = null;
        if (MessagingHelper.isOutgoing(direction)) {
            prefix = mContext.getString(R.string.You);
        } else if (MessagingHelper.isIncoming(direction) && channel.getLastSender() != null) {
            prefix = mContext.getString(R.string.ExtLabel, channel.getLastSender().getExtension(),
                    channel.getLastSender().getUserName());
        }
        return !TextUtils.isEmpty(prefix)
                ? mContext.getString(R.string.messaging_thread_name_with_prefix, prefix, message)
                : message;
    }

    @Override
    public void onClick(View v) {
        // The position is NO_POSITION when the item was removed or layout is pending, so such
        // clicks are dropped.
        int position = getAdapterPosition();
        if (mListener != null && position != RecyclerView.NO_POSITION) {
            mListener.onItemClick(position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = getAdapterPosition();
        if (mListener != null && position != RecyclerView.NO_POSITION) {
            mListener.onItemLongClick(position);
        }
        // Returning true consumes the long press, so a click is not also delivered.
        return true;
    }

    /**
     * Row value holding a channel and whether it is checked in the current selection.
     */
    static class ChannelVO {
        private ChatChannelDomainModel mChannel;
        private boolean mIsItemChecked;

        ChannelVO(ChatChannelDomainModel channel) {
            mChannel = channel;
        }

        ChatChannelDomainModel getChannel() {
            return mChannel;
        }

        boolean isItemChecked() {
            return mIsItemChecked;
        }

        void setItemChecked(boolean itemChecked) {
            mIsItemChecked = itemChecked;
        }
    }
}
