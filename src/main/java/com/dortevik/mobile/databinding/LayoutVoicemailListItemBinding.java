/*
 * Binds the voicemail list item layout, whose root is a ConstraintLayout, to fields for its icon,
 * date and name views. inflate creates the view tree and passes its root to bind, which checks the
 * three children in order. It either builds the binding or throws naming the first missing id.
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

public final class LayoutVoicemailListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView contactIcon;

    @NonNull
    public final TextView date;

    @NonNull
    public final TextView name;

    private LayoutVoicemailListItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView contactIcon, @NonNull TextView date, @NonNull TextView name) {
        this.rootView = rootView;
        this.contactIcon = contactIcon;
        this.date = date;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutVoicemailListItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the root gets no container layout params and is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutVoicemailListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater receives the parent only for layout params and returns the inflated root.
        // That root is added to parent by hand only when asked, so a null parent with
        // attachToParent true throws at addView.
        View root = inflater.inflate(R.layout.layout_voicemail_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutVoicemailListItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Breaking out leaves id at the last id assigned, which is the missing one. A layout with
        // contactIcon and date but no name reaches the third check and reports name.
        missingId: {
            id = R.id.contactIcon;
            ImageView contactIcon = ViewBindings.findChildViewById(rootView, id);
            if (contactIcon == null) {
                break missingId;
            }

            id = R.id.date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // The root is cast only once all three children are found, so a non-ConstraintLayout
            // root that also lacks a child reports the missing id instead of a ClassCastException.
            return new LayoutVoicemailListItemBinding((ConstraintLayout) rootView, contactIcon, date,
                    name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
