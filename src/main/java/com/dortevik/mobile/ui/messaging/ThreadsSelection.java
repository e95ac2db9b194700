/*
 * Tracks selected threads by the id of each thread's identifier; a null container yields a null
 * key.
 */
package com.dortevik.mobile.ui.messaging;

import com.dortevik.android.asl.models.ThreadContainer;

class ThreadsSelection extends RecyclerViewSelection<ThreadContainer> {

    ThreadsSelection() {
        super();
    }

    ThreadsSelection(Mode selectionMode) {
        super(selectionMode);
    }

    @Override
    public String getKey(ThreadContainer threadContainer) {
        return threadContainer != null ? threadContainer.getThread().getThreadIdentifier().getId() : null;
    }

}
