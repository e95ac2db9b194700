/*
 * Base for fragments that need event bus registration and action bar helpers. An optional
 * foreground subscriber, set through setForegroundSubscriber, is registered on the ServiceManager
 * event bus in onStart and removed in onStop. It therefore receives events only while the fragment
 * is started. Launching an activity from the fragment first unregisters the foreground subscriber
 * of the host AbsActivity. The title, subtitle and back-button helpers act on the host's support
 * action bar and do nothing when the fragment has no activity or the bar is missing.
 */
package com.dortevik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.mobile.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    /**
     * Null until setForegroundSubscriber is called; a subscriber set after onStart is first
     * registered at the next onStart.
     */
    private IForegroundSubscriber mForegroundSubscriber;

    @Override
    public void onStart() {
        if(mForegroundSubscriber != null) {
            registerSubscriber(mForegroundSubscriber);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if(mForegroundSubscriber != null) {
            unregisterSubscriber(mForegroundSubscriber);
        }
        super.onStop();
    }

    /**
     * Checks isRegistered first because EventBus rejects a second registration of the same object,
     * so repeated calls do nothing.
     */
    protected void registerSubscriber(Object obj) {
        EventBus eventBus = ServiceManager.getInstance().getEventBus();
        if(!eventBus.isRegistered(obj)) {
            eventBus.register(obj);
        }
    }

    /**
     * The same guard in reverse: unregistering an object that was never registered does nothing.
     */
    protected void unregisterSubscriber(Object obj) {
        EventBus eventBus = ServiceManager.getInstance().getEventBus();
        if(eventBus.isRegistered(obj)) {
            eventBus.unregister(obj);
        }
    }

    protected void setForegroundSubscriber(IForegroundSubscriber subscriber) {
        this.mForegroundSubscriber = subscriber;
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        FragmentActivity activity = getActivity();
        // Only hosts that extend AbsActivity have a foreground subscriber to unregister; any other
        // host launches directly.
        if (activity != null && activity instanceof AbsActivity) {
            ((AbsActivity) activity).unregisterForegroundSubscriber();
        }
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AbsActivity) {
            ((AbsActivity) activity).unregisterForegroundSubscriber();
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    protected void setTitle(String title) {
        // Passing null clears any subtitle left over from an earlier title.
        setTitle(title, null);
    }

    protected void setTitle(String title, String subtitle) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Assumes the host is an AppCompatActivity; the cast throws a ClassCastException for
            // any other host.
            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            if (ab != null) {
                ab.setTitle(title);
                ab.setSubtitle(subtitle);
            }
        }
    }

    protected void setSubtitle(String subtitle){
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            if (ab != null) {
                ab.setSubtitle(subtitle);
            }
        }
    }

    protected void setSubTitleColor(Boolean isNumberBlacklisted) {
        Context context;
        int textColor;

        // Blacklisted numbers get the red subtitle color; all others get the tertiary text color.
        if (isNumberBlacklisted) {
            context = requireContext();
            textColor = R.color.ooma_red;
        } else {
            context = requireContext();
            textColor = R.color.text_tertiary;
        }

        // The toolbar is looked up in the host by R.id.toolbar; if that view is missing or is not
        // a Toolbar, the color stays unchanged.
        View toolbarView = requireActivity().findViewById(R.id.toolbar);

        if (toolbarView instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) toolbarView;
            toolbar.setSubtitleTextColor(context.getColor(textColor));
        }
    }

    protected void showConnectionErrorDialog() {
        DialogsHelper.showConnectionErrorDialog(getActivity());
    }

    public void showErrorDialog(String msg) {
        DialogsHelper.showErrorDialog(getActivity(), msg, null);
    }

    protected void showBackButton() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
