/*
 * Concrete avatar helper that uses ContactExtKt's contact icon as the placeholder. It picks one
 * contact from a list to represent that list: the first with a contact photo, otherwise the first
 * with initials, otherwise the first entry.
 */
package com.dortevik.mobile.ui.common.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.mobile.utilities.ContactExtKt;

import java.util.ArrayList;
import java.util.List;

public class ImageHelper extends AbsImageHelper {

    public ImageHelper(Context context) {
        super(context);
    }

    /**
     * Does nothing for a null or empty list, leaving the view's current image in place.
     */
    public static void setContactAvatarForImageView(Context context, ImageView imageView,
                                                    List<ContactModel> contactModels) {
        if (CollectionUtils.isNullOrEmpty(contactModels)) {
            return;
        }

        ContactModel contactToCreateAvatar = getContactToCreateAvatar(context, contactModels);
        setContactAvatarForImageView(imageView, contactToCreateAvatar);
    }

    @Override
    int getContactPlaceholderResId(ContactModel contactModel) {
        return ContactExtKt.getContactIconId(contactModel);
    }

    @Nullable
    private static ContactModel getContactToCreateAvatar(Context context, List<ContactModel> contactModels) {
        if (contactModels.isEmpty()) {
            return null;
        }

        ContactModel emergencyContact = null;
        List<ContactModel> contactsWithInitials = new ArrayList<>();
        for (ContactModel contactModel : contactModels) {
            if (isContactPhotoExist(context, contactModel)) {
                emergencyContact = contactModel;
                break;
            }

            if (isInitialsPresented(contactModel)) {
                contactsWithInitials.add(contactModel);
            }
        }

        if (emergencyContact == null) {
            if (!contactsWithInitials.isEmpty()) {
                emergencyContact = contactsWithInitials.get(0);
            } else {
                emergencyContact = contactModels.get(0);
            }
        }

        return emergencyContact;
    }

    /**
     * Returns null for an empty list. Unlike the static overload, a null list is not accepted
     * here, because isEmpty is called on it directly.
     */
    public Bitmap getContactBitmap(Context context, List<ContactModel> contactModels) {
        if (contactModels.isEmpty()) {
            return null;
        }

        ContactModel contactToCreateAvatar = getContactToCreateAvatar(context, contactModels);
        return getContactBitmap(contactToCreateAvatar);
    }
}
