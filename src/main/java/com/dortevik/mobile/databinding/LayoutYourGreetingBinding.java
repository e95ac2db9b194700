/*
 * Binds the greeting layout, a LinearLayout root holding a GreetingPlayerView and a text view, to
 * typed fields. inflate builds the tree and hands its root to bind. bind either returns a binding
 * or throws naming the first required id it could not find.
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

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.settings.greetings.GreetingPlayerView;

public final class LayoutYourGreetingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final GreetingPlayerView player;

    @NonNull
    public final LinearLayout playerLayoutRoot;

    @NonNull
    public final TextView yourGreeting;

    private LayoutYourGreetingBinding(@NonNull LinearLayout rootView,
            @NonNull GreetingPlayerView player, @NonNull LinearLayout playerLayoutRoot,
            @NonNull TextView yourGreeting) {
        this.rootView = rootView;
        this.player = player;
        this.playerLayoutRoot = playerLayoutRoot;
        this.yourGreeting = yourGreeting;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutYourGreetingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutYourGreetingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only, and the inflater returns the layout's own root.
        // That root is added to parent here just when attachToParent is true, which then requires
        // a non-null parent.
        View root = inflater.inflate(R.layout.layout_your_greeting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutYourGreetingBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.player;
            GreetingPlayerView player = ViewBindings.findChildViewById(rootView, id);
            if (player == null) {
                break missingId;
            }

            // playerLayoutRoot is the root itself, taken by cast rather than by child lookup, so
            // it is the same object getRoot returns. A root of another type throws
            // ClassCastException here, after the player check has passed.
            LinearLayout playerLayoutRoot = (LinearLayout) rootView;

            id = R.id.your_greeting;
            TextView yourGreeting = ViewBindings.findChildViewById(rootView, id);
            if (yourGreeting == null) {
                break missingId;
            }

            return new LayoutYourGreetingBinding((LinearLayout) rootView, player, playerLayoutRoot,
                    yourGreeting);
        }
        // Reached only by a break, with id still holding the lookup that returned null. For
        // example, this is your_greeting when the player is present but the text view is not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
