package com.dortevik.mobile.ui.messaging;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dortevik.mobile.ui.fragments.AbstractFragmentFactory;
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.ThreadMessagesFragment;
import com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist.ScheduledThreadMessagesFragment;

/**
 * Maps screen keys to fragments. A fragment already registered under the key as its tag is
 * returned first. Otherwise a new one is built for the three known keys, and any other key yields
 * null.
 */
public class ThreadFragmentFactory extends AbstractFragmentFactory {
	public static final String MESSAGES_TAG = "ThreadMessagesFragment";
	public static final String NEW_CONVERSATION_TAG = "NewConversationFragment";
	public static final String SCHEDULED_MESSAGES_TAG = "ScheduledThreadMessagesFragment";

	@Override
	public Fragment getFragment(FragmentManager fragmentManager, String screenKey) {
		Fragment fragment = fragmentManager.findFragmentByTag(screenKey);
		if (fragment != null) {
			return fragment;
		}
		if(MESSAGES_TAG.equals(screenKey)) {
			fragment = new ThreadMessagesFragment();
		} else if(NEW_CONVERSATION_TAG.equals(screenKey)) {
			fragment = new NewConversationFragment();
		} else if(SCHEDULED_MESSAGES_TAG.equals(screenKey)) {
			fragment = new ScheduledThreadMessagesFragment();
		}
		return fragment;
	}
}
