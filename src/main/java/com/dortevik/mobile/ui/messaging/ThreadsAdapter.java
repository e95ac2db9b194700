/*
 * Adapts a list of message threads for a RecyclerView on top of AbsMessagingAdapter: view type 0
 * gets a thread row wired to a ListActionListener, and other types fall back to the base adapter.
 * When a row is bound, it is marked checked from the shared selection, which can also report
 * whether any selected thread still has unread messages. Incoming pages are filtered before they
 * reach the base adapter, so a thread already shown near the end of the list is not added twice.
 */
package com.dortevik.mobile.ui.messaging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.android.asl.models.ThreadContainer;
import com.dortevik.mobile.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThreadsAdapter extends AbsMessagingAdapter<ThreadContainer> {

    private ListActionListener mListener;

    public ThreadsAdapter(Context context, LoadingRecyclerViewAdapter.OnLoadMoreListener listener, RecyclerView recyclerView, ListActionListener listener1) {
        super(context, listener, recyclerView);
        mListener = listener1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 0:
                View view = mLayoutInflater.inflate(R.layout.layout_messaging_thread_item, parent, false);
                return new ThreadViewHolder(view, getMContext(), mListener);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThreadViewHolder) {
            ThreadContainer thread = mItems.get(position);
            ThreadViewHolder.ThreadData threadData = new ThreadViewHolder.ThreadData(thread);
            // The checked flag is read from the selection on every bind, so a recycled row shows
            // the state of the thread it now holds.
            threadData.setItemChecked(mSelection.isItemChecked(thread));
            ((ThreadViewHolder)holder).bindThread(threadData);
        }
    }

    @Override
    public ThreadsSelection getSelection() {
        return new ThreadsSelection(RecyclerViewSelection.Mode.MULTI_SELECTION);
    }

    public boolean isNeedToMaskAsRead() {
        // Selected items are only examined when the selection is selectable; otherwise the answer
        // is false.
        if (mSelection.isSelectable()) {
            for (ThreadContainer item : mSelection.getSelectedItems()) {
                if (item.getThread().getUnreadCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void addItems(List<ThreadContainer> items) {
        if (items != null) {
            int startFiltering = items.size();
            int startComparingPosition = mItems.size();
            Iterator<ThreadContainer> iterator = items.iterator();
            while (iterator.hasNext()) {
                com.dortevik.android.messaging.Thread thread = iterator.next().getThread();
                ArrayList<String> remoteNumbers = new ArrayList<String>(thread.getThreadIdentifier().getRemoteNumbers());
                // Only the tail of the current list, as long as the incoming batch, is compared:
                // with 30 items and 10 incoming, indices 29 down to 20 are checked; with 40
                // incoming, the end is 0 and all 30 are checked. Both bounds use sizes taken
                // before filtering.
                int endComparingPosition = startFiltering <= startComparingPosition ? startComparingPosition - startFiltering : 0;
                for (int i = (startComparingPosition - 1); i >= endComparingPosition; i--) {
                    ThreadContainer container = mItems.get(i);
                    // A match on remote numbers removes the incoming thread through the iterator,
                    // and the break stops at the first match.
                    if (container.getThread().getThreadIdentifier().getRemoteNumbers().equals(remoteNumbers)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        super.addItems(items);
    }

    public interface ListActionListener {

        void onItemClick(int position);

        void onItemLongClick(int position);

        void onSwipingRightCompleted(ThreadContainer threadContainer);

        void onSwipingLeftCompleted(ThreadContainer threadContainer);

    }

}
