/*
 * Shows a popup under a recipient chip with the contact's avatar, name and formatted number, plus
 * a remove button that reports through IChipPopupListener. The constructor inflates the views,
 * builds the PopupWindow and fixes its screen position from the anchor. show() binds the current
 * contact and only then displays, so setContact has to be called before show for the name to
 * appear.
 */
package com.dortevik.mobile.ui.messaging.search.chip;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.common.contacts.ImageHelper;

/**
 * <p>
 * A PopupWindow which is used to display contact information and a button
 * to remove a chip span on click. Displays contact details at the anchor view.
 * </p>
 */
public class ChipPopup {

    private final View mAnchorView;

    private PopupWindow mPopupWindow;
    private final String mPhoneNumber;

    /**
     * Starts as the chip height and, once the offsets are computed, becomes the anchor's screen Y
     * plus that height.
     */
    private int mOffsetY;
    private int mOffsetX;

    private ContactModel mContact;

    private ImageView mPhotoView;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private ImageView mRemoveView;

    private final IChipPopupListener mListener;


    /**
     * The anchor's width and screen position are read here, so the anchor should already be laid
     * out; show uses these values even if the anchor moves later.
     */
    public ChipPopup(View anchor, String phoneNumber,
                     int chipHeight, IChipPopupListener listener) {
        mAnchorView = anchor;
        mPhoneNumber = phoneNumber;
        mListener = listener;

        // Vertical offset added to the anchor's position on screen.
        mOffsetY = chipHeight;

        final View popupView = inflateViews();
        setupPopupWindow(popupView);
    }

    public void setContact(ContactModel contact) {
        this.mContact = contact;
    }

    private View inflateViews() {
        LayoutInflater inflater = LayoutInflater.from(mAnchorView.getContext());
        View popupView = inflater.inflate(R.layout.chip_popup, null);
        mPhotoView = (ImageView) popupView.findViewById(R.id.chip_popup_icon);
        mTitleView = (TextView) popupView.findViewById(R.id.chip_popup_title);
        mSubtitleView = (TextView) popupView.findViewById(R.id.chip_popup_subtitle);
        mRemoveView = (ImageView) popupView.findViewById(R.id.chip_popup_delete_icon);
        return popupView;
    }

    /**
     * Binding happens in show rather than the constructor so a contact set after construction is
     * used. A null contact or empty name hides the title, while the subtitle always comes from the
     * number given to the constructor.
     */
    private void setupViews(final PopupWindow popupWindow) {
        new ImageHelper(mAnchorView.getContext());
        ImageHelper.setContactAvatarForImageView(mPhotoView, mContact);

        if (mContact == null || TextUtils.isEmpty(mContact.getName())) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(mContact.getName());
        }
        CharSequence subtitleText = PhoneNumberFormatter.getFullFormattedNumber(mPhoneNumber, false);

        mSubtitleView.setText(subtitleText);
        mRemoveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The window is dismissed before the listener runs, so the listener acts with the
                // popup already closed.
                popupWindow.dismiss();
                mListener.onRemoved();

            }
        });
    }

    /**
     * Width matches the anchor and height wraps the content; the window is focusable, and with a
     * background set and outside touch enabled, a tap outside closes it.
     */
    private void setupPopupWindow(View popupView) {
        mPopupWindow = new PopupWindow(
                popupView,
                mAnchorView.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);

        calculatePopupWindowOffsets(mAnchorView);
    }

    /**
     * For example, an anchor at screen (24, 300) with a chip height of 40 gives offsets X 24 and Y
     * 340, placing the popup one chip height below the anchor's top.
     */
    private void calculatePopupWindowOffsets(View anchorView) {
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);

        mOffsetX = anchorLocation[0];
        mOffsetY = anchorLocation[1] + mOffsetY;
    }

    /**
     * Uses NO_GRAVITY so the offsets are taken as absolute screen coordinates.
     */
    public void show() {
        setupViews(mPopupWindow);
        mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, mOffsetX, mOffsetY);
    }
}
