/*
 * Base for conversation fragments that re-read their arguments in onCreate and on every
 * setArguments call. When the view already exists, subclasses also push the new arguments into it.
 */
package com.dortevik.mobile.ui.messaging;

import android.os.Bundle;

import com.dortevik.mobile.ui.BaseFragment;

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
