/*
 * Binds the toolbar layout, whose root is an AppBarLayout holding a warning text view, a
 * LinearLayout and a MaterialToolbar, to typed fields. inflate creates the tree and hands its root
 * to bind. bind returns a binding once all three children are found, or throws naming the first
 * missing id. The appbar field and getRoot give the same view.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.dortevik.mobile.R;

public final class ToolbarBinding implements ViewBinding {
    @NonNull
    private final AppBarLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final TextView callsNotSupportedWarning;

    @NonNull
    public final LinearLayout dndToolbar;

    @NonNull
    public final MaterialToolbar toolbar;

    private ToolbarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appbar,
            @NonNull TextView callsNotSupportedWarning, @NonNull LinearLayout dndToolbar,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.callsNotSupportedWarning = callsNotSupportedWarning;
        this.dndToolbar = dndToolbar;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public AppBarLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only for layout params and returns the inflated AppBarLayout.
        // Attaching, when requested, is done by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // Taken by cast, not by lookup, because it is the root itself. As this is the first
            // step, a root that is not an AppBarLayout throws ClassCastException before any child
            // is checked.
            AppBarLayout appbar = (AppBarLayout) rootView;

            // From here each check stores its id first, so a break reports the absent view. For
            // example, it reports dnd_toolbar when only the warning text view is found.
            id = R.id.calls_not_supported_warning;
            TextView callsNotSupportedWarning = ViewBindings.findChildViewById(rootView, id);
            if (callsNotSupportedWarning == null) {
                break missingId;
            }

            id = R.id.dnd_toolbar;
            LinearLayout dndToolbar = ViewBindings.findChildViewById(rootView, id);
            if (dndToolbar == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The same root object fills both rootView and appbar.
            return new ToolbarBinding((AppBarLayout) rootView, appbar, callsNotSupportedWarning,
                    dndToolbar, toolbar);
        }
        // Runs only after a break; getResourceName expands id to its package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
