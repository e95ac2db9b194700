package com.dortevik.mobile.ui.messaging;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The loading row at the end of a list; it binds nothing.
 */
class LoadingViewHolder extends RecyclerView.ViewHolder {

    LoadingViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
