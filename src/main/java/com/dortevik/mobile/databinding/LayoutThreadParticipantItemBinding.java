/*
 * Binds the views of the thread participant item layout to typed fields. inflate builds the view
 * tree from the layout resource and hands its root to bind, which looks up each required child by
 * id. bind then either returns a binding holding them all or throws naming the first id it could
 * not find. The root must be a RelativeLayout, and getRoot returns it for placing in a parent.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.UserPresenceView;

public final class LayoutThreadParticipantItemBinding implements ViewBinding {
    /**
     * Returned by getRoot; holds the same object as the public rootView field, since bind passes
     * one cast of its argument for both.
     */
    @NonNull
    private final RelativeLayout rootView_;

    @NonNull
    public final ImageButton callAction;

    @NonNull
    public final ImageView contactIcon;

    @NonNull
    public final TextView contactName;

    @NonNull
    public final TextView contactNumber;

    @NonNull
    public final UserPresenceView mattermostUserPresence;

    @NonNull
    public final LinearLayout nameContainer;

    /**
     * Filled from a cast of the view given to bind rather than from a child lookup, so it is the
     * very view getRoot returns.
     */
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageButton sendMessageAction;

    private LayoutThreadParticipantItemBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageButton callAction, @NonNull ImageView contactIcon,
            @NonNull TextView contactName, @NonNull TextView contactNumber,
            @NonNull UserPresenceView mattermostUserPresence,
            @NonNull LinearLayout nameContainer, @NonNull RelativeLayout rootView1,
            @NonNull ImageButton sendMessageAction) {
        this.rootView_ = rootView;
        this.callAction = callAction;
        this.contactIcon = contactIcon;
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.mattermostUserPresence = mattermostUserPresence;
        this.nameContainer = nameContainer;
        this.rootView = rootView1;
        this.sendMessageAction = sendMessageAction;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView_;
    }

    @NonNull
    public static LayoutThreadParticipantItemBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutThreadParticipantItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the inflater build layout params from it
        // while returning the inflated root itself instead of the parent. Attaching is then done
        // by hand, and attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_thread_participant_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutThreadParticipantItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Each lookup first stores its id in id, so a break leaves id at the missing view. For
        // example, a layout lacking contact_name passes call_action and contact_icon, breaks at
        // the third check, and the message names contact_name.
        missingId: {
            id = R.id.call_action;
            ImageButton callAction = ViewBindings.findChildViewById(rootView, id);
            if (callAction == null) {
                break missingId;
            }

            id = R.id.contact_icon;
            ImageView contactIcon = ViewBindings.findChildViewById(rootView, id);
            if (contactIcon == null) {
                break missingId;
            }

            id = R.id.contact_name;
            TextView contactName = ViewBindings.findChildViewById(rootView, id);
            if (contactName == null) {
                break missingId;
            }

            id = R.id.contact_number;
            TextView contactNumber = ViewBindings.findChildViewById(rootView, id);
            if (contactNumber == null) {
                break missingId;
            }

            id = R.id.mattermost_user_presence;
            UserPresenceView mattermostUserPresence = ViewBindings.findChildViewById(rootView, id);
            if (mattermostUserPresence == null) {
                break missingId;
            }

            id = R.id.name_container;
            LinearLayout nameContainer = ViewBindings.findChildViewById(rootView, id);
            if (nameContainer == null) {
                break missingId;
            }

            // The root is cast rather than searched for, because the child lookup covers only
            // views below rootView. A root that is not a RelativeLayout throws ClassCastException
            // here, but only after the six checks above pass, so a missing call_action is reported
            // first.
            RelativeLayout rootView1 = (RelativeLayout) rootView;

            id = R.id.send_message_action;
            ImageButton sendMessageAction = ViewBindings.findChildViewById(rootView, id);
            if (sendMessageAction == null) {
                break missingId;
            }

            return new LayoutThreadParticipantItemBinding((RelativeLayout) rootView, callAction,
                    contactIcon, contactName, contactNumber, mattermostUserPresence, nameContainer,
                    rootView1, sendMessageAction);
        }
        // Reached only through a break; getResourceName turns the numeric id into its full
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
