package com.dortevik.mobile.ui.chat;

import android.os.Bundle;

import com.dortevik.mobile.ui.BaseFragment;

/**
 * Base of the chat conversation screens. New arguments are read into fields as soon as they are
 * set, and passed on to the views when those already exist.
 */
public abstract class AbsConversationFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragmentArguments();
    }

    @Override
    public final void setArguments(Bundle args) {
        super.setArguments(args);
        initFragmentArguments();
        if (getView() != null) {
            dispatchArgumentsToViews();
        }
    }

    protected abstract void initFragmentArguments();

    protected abstract void dispatchArgumentsToViews();
}
