/*
 * Binds the contact search result item, a ConstraintLayout root with an icon, a name, a phone
 * number and a UserPresenceView, to typed fields. inflate creates the view tree and sends its root
 * to bind, which checks the four children in a fixed order. bind returns the binding only when all
 * are found; otherwise it throws naming the first missing id. No field here is the root itself, so
 * the root is reached only through getRoot.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.UserPresenceView;

public final class SearchContactResultItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView contactIcon;

    @NonNull
    public final TextView contactName;

    @NonNull
    public final TextView phoneNumber;

    @NonNull
    public final UserPresenceView userPresence;

    private SearchContactResultItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView contactIcon, @NonNull TextView contactName,
            @NonNull TextView phoneNumber, @NonNull UserPresenceView userPresence) {
        this.rootView = rootView;
        this.contactIcon = contactIcon;
        this.contactName = contactName;
        this.phoneNumber = phoneNumber;
        this.userPresence = userPresence;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchContactResultItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchContactResultItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed for layout params but not attached by the inflater, so the returned
        // view is the item root. attachToParent true adds it here and needs a non-null parent.
        View root = inflater.inflate(R.layout.search_contact_result_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchContactResultItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // A break leaves id at the failed lookup. If contact_icon and contact_name exist but
        // phone_number does not, the third check breaks and the message names phone_number.
        missingId: {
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

            id = R.id.phone_number;
            TextView phoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (phoneNumber == null) {
                break missingId;
            }

            id = R.id.user_presence;
            UserPresenceView userPresence = ViewBindings.findChildViewById(rootView, id);
            if (userPresence == null) {
                break missingId;
            }

            // The cast comes last, so a missing child is reported before any ClassCastException
            // from a root that is not a ConstraintLayout.
            return new SearchContactResultItemBinding((ConstraintLayout) rootView, contactIcon,
                    contactName, phoneNumber, userPresence);
        }
        // getResourceName expands the numeric id to its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
