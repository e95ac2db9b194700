/*
 * Binds the chat contact selector item to typed fields: a LinearLayout root holding a checkable
 * text view, an icon, several text views, an inner LinearLayout and a UserPresenceView. inflate
 * creates the tree and hands its root to bind, which checks eight children in a fixed order and
 * builds the binding only when every one is found. Otherwise it throws a NullPointerException
 * whose message gives the resource name of the first id that was not found. Fields are final and
 * set once, so a binding stays tied to the tree it was built from.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.UserPresenceView;

public final class ViewChatContactSelectorItemBinding implements ViewBinding {
    /**
     * Returned by getRoot. Unlike itemContainer, it is the root passed to bind, not a child found
     * by id.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * A CheckedTextView, so it carries its own checked state as well as text.
     */
    @NonNull
    public final CheckedTextView addContactCheckbox;

    @NonNull
    public final ImageView contactIcon;

    @NonNull
    public final TextView contactName;

    @NonNull
    public final TextView contactNumber;

    @NonNull
    public final TextView contactSortKey;

    @NonNull
    public final LinearLayout itemContainer;

    @NonNull
    public final UserPresenceView mattermostUserPresence;

    @NonNull
    public final TextView phoneType;

    private ViewChatContactSelectorItemBinding(@NonNull LinearLayout rootView,
            @NonNull CheckedTextView addContactCheckbox, @NonNull ImageView contactIcon,
            @NonNull TextView contactName, @NonNull TextView contactNumber,
            @NonNull TextView contactSortKey, @NonNull LinearLayout itemContainer,
            @NonNull UserPresenceView mattermostUserPresence, @NonNull TextView phoneType) {
        this.rootView = rootView;
        this.addContactCheckbox = addContactCheckbox;
        this.contactIcon = contactIcon;
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactSortKey = contactSortKey;
        this.itemContainer = itemContainer;
        this.mattermostUserPresence = mattermostUserPresence;
        this.phoneType = phoneType;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewChatContactSelectorItemBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root gets no layout params from a container and is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewChatContactSelectorItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from parent
        // yet return the item root. The manual addView below then needs parent to be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.view_chat_contact_selector_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewChatContactSelectorItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Each check sets id before its lookup, so leaving the block keeps the id of the view that
        // was null. If the first five are present but item_container is missing, the sixth check
        // breaks and the message names item_container.
        missingId: {
            id = R.id.add_contact_checkbox;
            CheckedTextView addContactCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (addContactCheckbox == null) {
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

            id = R.id.contact_sort_key;
            TextView contactSortKey = ViewBindings.findChildViewById(rootView, id);
            if (contactSortKey == null) {
                break missingId;
            }

            // itemContainer is a child found by id; it is not the root, even though both are
            // LinearLayouts.
            id = R.id.item_container;
            LinearLayout itemContainer = ViewBindings.findChildViewById(rootView, id);
            if (itemContainer == null) {
                break missingId;
            }

            id = R.id.mattermost_user_presence;
            UserPresenceView mattermostUserPresence = ViewBindings.findChildViewById(rootView, id);
            if (mattermostUserPresence == null) {
                break missingId;
            }

            id = R.id.phone_type;
            TextView phoneType = ViewBindings.findChildViewById(rootView, id);
            if (phoneType == null) {
                break missingId;
            }

            // The root is cast only after all eight lookups succeed, so a missing child is
            // reported ahead of any ClassCastException from a root of another type.
            return new ViewChatContactSelectorItemBinding((LinearLayout) rootView,
                    addContactCheckbox, contactIcon, contactName, contactNumber, contactSortKey,
                    itemContainer, mattermostUserPresence, phoneType);
        }
        // getResourceName turns the numeric id into its package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
