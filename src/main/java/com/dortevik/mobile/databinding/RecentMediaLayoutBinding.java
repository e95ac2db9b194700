/*
 * Binds the recent media layout, a ConstraintLayout holding two Flow helpers and four
 * CustomBadgeButton views, to typed fields. inflate creates the tree and passes its root to bind.
 * bind looks up each child by id in a fixed order and builds the binding only when all are
 * present; otherwise it throws with the name of the first id that came back null. getRoot and the
 * public root field give the same view.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.v2.recent.view.media.CustomBadgeButton;

public final class RecentMediaLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Flow buttonsRow1;

    @NonNull
    public final Flow buttonsRow2;

    @NonNull
    public final CustomBadgeButton chats;

    @NonNull
    public final CustomBadgeButton faxes;

    @NonNull
    public final CustomBadgeButton recording;

    /**
     * Same object as the private rootView; bind fills both from one cast of its argument, so
     * neither is a separate child.
     */
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final CustomBadgeButton voicemail;

    private RecentMediaLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Flow buttonsRow1,
            @NonNull Flow buttonsRow2, @NonNull CustomBadgeButton chats,
            @NonNull CustomBadgeButton faxes, @NonNull CustomBadgeButton recording,
            @NonNull ConstraintLayout root, @NonNull CustomBadgeButton voicemail) {
        this.rootView = rootView;
        this.buttonsRow1 = buttonsRow1;
        this.buttonsRow2 = buttonsRow2;
        this.chats = chats;
        this.faxes = faxes;
        this.recording = recording;
        this.root = root;
        this.voicemail = voicemail;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecentMediaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root is left unattached and without layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecentMediaLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the inflated root rather than parent, while
        // still using parent to make layout params. attachToParent then adds it by hand, which
        // requires parent to be non-null.
        View root = inflater.inflate(R.layout.recent_media_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecentMediaLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Every lookup assigns id before searching, so on a break id names exactly the view that
        // is absent. With buttons_row_1 and buttons_row_2 present but chats missing, the third
        // check breaks and the message names chats.
        missingId: {
            id = R.id.buttons_row_1;
            Flow buttonsRow1 = ViewBindings.findChildViewById(rootView, id);
            if (buttonsRow1 == null) {
                break missingId;
            }

            id = R.id.buttons_row_2;
            Flow buttonsRow2 = ViewBindings.findChildViewById(rootView, id);
            if (buttonsRow2 == null) {
                break missingId;
            }

            id = R.id.chats;
            CustomBadgeButton chats = ViewBindings.findChildViewById(rootView, id);
            if (chats == null) {
                break missingId;
            }

            id = R.id.faxes;
            CustomBadgeButton faxes = ViewBindings.findChildViewById(rootView, id);
            if (faxes == null) {
                break missingId;
            }

            id = R.id.recording;
            CustomBadgeButton recording = ViewBindings.findChildViewById(rootView, id);
            if (recording == null) {
                break missingId;
            }

            // The root is taken by cast, since the child lookup searches only below it. If the
            // root is not a ConstraintLayout this throws ClassCastException, but only after the
            // first five lookups succeed, so a missing voicemail is never reached in that case.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.voicemail;
            CustomBadgeButton voicemail = ViewBindings.findChildViewById(rootView, id);
            if (voicemail == null) {
                break missingId;
            }

            return new RecentMediaLayoutBinding((ConstraintLayout) rootView, buttonsRow1,
                    buttonsRow2, chats, faxes, recording, root, voicemail);
        }
        // getResourceName gives the full package:type/entry name for the numeric id held when the
        // block was left.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
