/*
 * Binds one thread row from a ThreadData and sends its clicks and completed swipes to an optional
 * listener. Clicks are reported by adapter position. Swipes are reported with the thread container
 * stored by the last bindThread call. Each completed swipe first asks the binding adapter to
 * rebind the row at its current position, then notifies the listener. The swipe icons are looked
 * up from the held context each time the swipe views ask for them.
 */
package com.dortevik.mobile.ui.messaging;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.ThreadContainer;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.Thread;
import com.dortevik.mobile.R;
import com.dortevik.mobile.databinding.LayoutMessagingThreadItemBinding;
import com.dortevik.mobile.ui.common.contacts.ImageHelper;
import com.dortevik.mobile.ui.views.swipe.SwipeCompletingListener;
import com.dortevik.mobile.ui.views.swipe.SwipeData;
import com.dortevik.mobile.ui.views.swipe.SwipeElementsProvider;
import com.dortevik.mobile.utilities.RelativeDateTimeUtils;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.Map;

/**
 * One row of the messaging thread list. Swiping it left deletes the thread; swiping it right
 * hands it to the list for its read-state action. Holders are recycled, so each bind sets every
 * view it can change.
 */
class ThreadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener,
        SwipeCompletingListener, SwipeElementsProvider {

    private final Context mContext;
    /**
     * May be null; every callback checks it first and does nothing without it.
     */
    @Nullable
    private final ThreadsAdapter.ListActionListener mListener;
    /**
     * Bound once to itemView in the constructor, so the child views are looked up once per holder
     * rather than on every bind.
     */
    private final LayoutMessagingThreadItemBinding mBinding;
    /**
     * Null until the first bindThread and replaced on every bind, so the swipe callbacks report
     * the thread the row shows now, not an earlier one.
     */
    @Nullable
    private ThreadContainer mThreadContainer;

    ThreadViewHolder(View itemView, Context context, @Nullable ThreadsAdapter.ListActionListener listener) {
        super(itemView);
        mContext = context;
        mListener = listener;
        mBinding = LayoutMessagingThreadItemBinding.bind(itemView);

        // The holder is the click and long-click listener for the whole row.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    void bindThread(@NonNull ThreadData threadData) {
        ThreadContainer container = threadData.getThreadContainer();
        mThreadContainer = container;
        Thread thread = container.getThread();
        Map<String, ContactModel> contacts = container.getContacts();
        // Sorted once here and reused for the row title, the group avatar and, for a single
        // thread, the first contact.
        LinkedList<Map.Entry<String, ContactModel>> sortedContacts = MessagingHelper.sortContactsMapByValue(contacts);

        mBinding.threadContact.setText(MessagingHelper.createThreadName(mContext, sortedContacts));
        mBinding.threadMessage.setText(MessagingHelper.getMessageDisplayText(mContext, thread.getLastText(), thread.getLastMedia()));
        mBinding.threadUpdateTime.setText(RelativeDateTimeUtils.INSTANCE.formatDateTime(mContext,
                thread.getLastCreatedTs(), RelativeDateTimeUtils.DateTimeFormat.TIME_FOR_TODAY));

        // Unread threads, and threads the user marked unread, are shown bold with the counter.
        boolean isUnread = thread.getUnreadCount() > 0 || thread.isMarkedUnread();
        int typeface = isUnread ? Typeface.BOLD : Typeface.NORMAL;
        mBinding.threadContact.setTypeface(null, typeface);
        mBinding.threadMessage.setTypeface(null, typeface);
        // Example: an unread count of 3 shows "3". A count of 0 on a thread marked unread shows
        // the counter with empty text. A count of 0 on a thread not marked unread hides the
        // counter.
        if (thread.getUnreadCount() > 0) {
            mBinding.counterContainer.unreadCounter.setText(String.valueOf(thread.getUnreadCount()));
            mBinding.counterContainer.getRoot().setVisibility(View.VISIBLE);
        } else {
            // The text is cleared so a recycled row cannot keep an older thread's count.
            mBinding.counterContainer.unreadCounter.setText("");
            mBinding.counterContainer.getRoot().setVisibility(isUnread ? View.VISIBLE : View.GONE);
        }

        mBinding.pinIcon.setVisibility(thread.isPinned() ? View.VISIBLE : View.GONE);

        Message.State lastState = thread.getLastState();
        // Both error states, retryable or not, show the same indicator.
        boolean isError = lastState == Message.State.ERROR_RETRY || lastState == Message.State.ERROR_NON_RETRY;
        mBinding.threadErrorIndicator.setVisibility(isError ? View.VISIBLE : View.GONE);

        boolean isGroup = MessagingHelper.isGroupThread(thread.getThreadIdentifier());
        // A checked row shows the check mark in the single-thread slot and hides the group views,
        // whether or not the thread is a group.
        if (threadData.isItemChecked()) {
            itemView.setBackgroundResource(R.color.selected_list_item);
            mBinding.peopleCounter.setVisibility(View.INVISIBLE);
            mBinding.groupThreadIcon.setVisibility(View.INVISIBLE);
            mBinding.singleThreadIcon.setVisibility(View.VISIBLE);
            // Cancelling the pending Picasso load for this view first stops an avatar load that
            // finishes late from replacing the check mark.
            Picasso.get().cancelRequest(mBinding.singleThreadIcon);
            mBinding.singleThreadIcon.setImageResource(R.drawable.grid_check_circle);
        } else {
            // Reset on every unchecked bind, because a recycled holder may still have the selected
            // background.
            itemView.setBackgroundResource(android.R.color.transparent);
            if (isGroup) {
                mBinding.peopleCounter.setVisibility(View.VISIBLE);
                mBinding.groupThreadIcon.setVisibility(View.VISIBLE);
                mBinding.singleThreadIcon.setVisibility(View.INVISIBLE);
                // The remote numbers plus the user of this phone.
                mBinding.peopleCounter.setText(String.valueOf(thread.getThreadIdentifier().getRemoteNumbers().size() + 1));
                // Example: a thread with two remote numbers shows 3 in the counter.
                ImageHelper.setContactAvatarForImageView(mContext, mBinding.groupThreadIcon,
                        MessagingHelper.getListOfSortedContactsFromEntriesList(sortedContacts));
            } else {
                mBinding.peopleCounter.setVisibility(View.INVISIBLE);
                mBinding.groupThreadIcon.setVisibility(View.INVISIBLE);
                mBinding.singleThreadIcon.setVisibility(View.VISIBLE);
                // A thread with no contacts passes null, and ImageHelper decides what a missing
                // contact looks like.
                ContactModel contact = sortedContacts.isEmpty() ? null : sortedContacts.getFirst().getValue();
                ImageHelper.setContactAvatarForImageView(mBinding.singleThreadIcon, contact);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION means the row is being removed or laid out; such clicks are dropped.
        int position = getBindingAdapterPosition();
        if (mListener != null && position != RecyclerView.NO_POSITION) {
            mListener.onItemClick(position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = getBindingAdapterPosition();
        if (mListener != null && position != RecyclerView.NO_POSITION) {
            mListener.onItemLongClick(position);
        }
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }

    @Nullable
    @Override
    public SwipeData getSwipingLeftData() {
        // The second argument is a colour resource id, not a resolved colour value.
        return new SwipeData(ContextCompat.getDrawable(mContext, R.drawable.delete_icon_white), R.color.const_1);
    }

    @Nullable
    @Override
    public SwipeData getSwipingRightData() {
        return new SwipeData(ContextCompat.getDrawable(mContext, R.drawable.ic_markunread_white_24dp), R.color.message_accent_color);
    }

    @Override
    public void onSwipingLeftCompleted() {
        // The row is rebound first, so it slides back while the list decides what to do.
        restoreRow();
        // Skipped when the holder has never been bound, because there is no container to report.
        if (mListener != null && mThreadContainer != null) {
            mListener.onSwipingLeftCompleted(mThreadContainer);
        }
    }

    @Override
    public void onSwipingRightCompleted() {
        // Same order as the left swipe: rebind the row, then report the thread.
        restoreRow();
        if (mListener != null && mThreadContainer != null) {
            mListener.onSwipingRightCompleted(mThreadContainer);
        }
    }

    /**
     * Has no effect when the holder has no adapter or no current position, for example while the
     * row is being removed.
     */
    private void restoreRow() {
        RecyclerView.Adapter<?> adapter = getBindingAdapter();
        int position = getBindingAdapterPosition();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * A thread row and whether it is checked in the current selection.
     */
    static class ThreadData {
        private final ThreadContainer mThreadContainer;
        /**
         * False until setItemChecked is called; bindThread reads it to choose between the selected
         * and normal look.
         */
        private boolean mIsItemChecked;

        ThreadData(ThreadContainer threadContainer) {
            mThreadContainer = threadContainer;
        }

        ThreadContainer getThreadContainer() {
            return mThreadContainer;
        }

        boolean isItemChecked() {
            return mIsItemChecked;
        }

        void setItemChecked(boolean itemChecked) {
            mIsItemChecked = itemChecked;
        }
    }
}
