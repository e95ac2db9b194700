/*
 * Lists chat channels in a RecyclerView through the shared messaging adapter base. It inflates
 * thread rows for item views and leaves other view types to the base class. Each bind wraps the
 * channel in a view object marked with its checked state from the current selection. It also
 * reports whether the selected channels include unread ones.
 */
package com.dortevik.mobile.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.android.asl.chat.models.ChatChannelDomainModel;
import com.dortevik.mobile.R;

class ThreadsAdapter extends AbsMessagingAdapter<ChatChannelDomainModel> {

    ThreadsAdapter(Context context, LoadingRecyclerViewAdapter.OnLoadMoreListener loadMoreListener, AbsMessagingAdapter.ListActionListener listener) {
        super(context, loadMoreListener, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // view type 0 is a thread item, others are handled by the base adapter
        if (viewType == VIEW_TYPE_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.layout_thread_item, parent, false);
            viewHolder = new ThreadViewHolder(view, mContext, mListener, mImageHelper);
        } else {
            // Other view types, such as loading rows, come from the base adapter.
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders from the base adapter are not bound here.
        if (holder instanceof ThreadViewHolder) {
            ChatChannelDomainModel thread = mItems.get(position);
            ThreadViewHolder.ChannelVO vo = new ThreadViewHolder.ChannelVO(thread);
            // The checked state is read on every bind, so a rebind after the selection changes
            // shows the new state.
            vo.setItemChecked(mSelection.isItemChecked(thread));
            ((ThreadViewHolder) holder).bindThread(vo);
        }
    }

    @Override
    public ThreadsSelection getSelection() {
        // Creates a new multi-selection object on every call.
        return new ThreadsSelection(RecyclerViewSelection.Mode.MULTI_SELECTION);
    }

    /**
     * True only when selection is enabled and at least one selected channel has an unread count
     * above zero; an empty selection gives false.
     */
    boolean isMaskAsReadAvailableForSelectedItems() {
        if (mSelection.isSelectable()) {
            for (ChatChannelDomainModel selectedItem : mSelection.getSelectedItems()) {
                if (selectedItem.getUnreadCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
