/*
 * Produces contact avatar images. It loads a circular bitmap synchronously through Picasso from
 * the contact's lookup URI, falling back to a subclass-chosen placeholder, and it can load an
 * avatar into an ImageView asynchronously. The lookup key is the single way a contact URI is
 * formed, and it drives both the photo-existence query against ContactsContract and the image
 * loads. Static helpers derive initials from the given, family or display name, and a color
 * generator keyed on the contact name picks a stable avatar color from a resource array.
 */
package com.dortevik.mobile.ui.common.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.ContactUtils;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.CircleTransform;
import com.dortevik.mobile.utilities.ContactExtKt;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public abstract class AbsImageHelper {

    /**
     * One CircleTransform instance is shared by every helper and by the static
     * setContactAvatarForImageView.
     */
    private static final CircleTransform mCircleTransform = new CircleTransform();

    private static final String LOG_TAG = "AbsImageHelper: ";
    private final ColorGenerator mColorGenerator;

    private final Context mContext;

    /**
     * The default color used when no avatar colors are available.
     */
    static final int DEFAULT_COLOR = Color.GRAY;

    AbsImageHelper(Context context) {
        mContext = context;
        mColorGenerator = new ColorGenerator(context);
    }

    /**
     * Starts from the placeholder bitmap, so a missing URI, a null load result or an IOException
     * all still return an image. Picasso's synchronous get() blocks and refuses to run on the main
     * thread, so callers must invoke this off it. A null contactModel is passed on to
     * getContactPlaceholderResId.
     */
    public Bitmap getContactBitmap(ContactModel contactModel) {
        // A single pixel size is used for both width and height, giving a square image before the
        // circle transform.
        final int requiredSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.notification_avatar_item_icon_size);

        int placeholderRes = getContactPlaceholderResId(contactModel);

        Bitmap bitmap = SystemUtils.drawableToBitmap(
                AppCompatResources.getDrawable(mContext, placeholderRes));

        Uri uri = getContactUri(contactModel);
        if (contactModel != null && uri != null) {
            try {
                Bitmap bitmapFromUri = Picasso.get().load(uri).transform(mCircleTransform)
                        .resize(requiredSize, requiredSize).get();
                if (bitmapFromUri != null) {
                    bitmap = bitmapFromUri;
                }
            } catch (IOException e) {
                // The failure is only logged; the placeholder bitmap chosen above is returned.
                ASLog.e(LOG_TAG + "Failed to get bitmap: " + e);
            }

        }

        return bitmap;
    }

    abstract int getContactPlaceholderResId(ContactModel contactModel);

    /**
     * Maps a string to one color from R.array.avatar_colors, keeping the single DEFAULT_COLOR
     * entry when that array is empty.
     */
    private static class ColorGenerator {
        private int[] mColors = {DEFAULT_COLOR};

        ColorGenerator(Context context) {
            int[] resColors = context.getResources().getIntArray(R.array.avatar_colors);
            if (resColors.length > 0) {
                mColors = resColors;
            }
        }

        int generate(String value) {
            final int index;
            if (!TextUtils.isEmpty(value)) {
                // hashCode can be negative, so the remainder can be too; Math.abs brings it back
                // into range. Example: hash -7 with 5 colors gives -2, then index 2. The same name
                // therefore always gets the same color, and a null or empty name gets the first
                // color.
                index = Math.abs(value.hashCode() % mColors.length);
            } else {
                index = 0;
            }

            return mColors[index];
        }
    }

    /**
     * Picasso target that writes the bitmap only while the ImageView's tag is still this instance,
     * so a late load cannot overwrite a view that has since been given another avatar.
     */
    private class TargetAvatar implements Target {

        private final ImageView mImageView;

        private final String mContactName;
        private final String mContactInitials;

        TargetAvatar(ImageView imageView, String contactName, String contactInitials) {
            mImageView = imageView;
            mContactName = contactName;
            mContactInitials = contactInitials;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (isTargetImage()) {
                mImageView.setImageBitmap(bitmap);
            }
        }

        private boolean isTargetImage() {
            TargetAvatar targetAvatar = (TargetAvatar) mImageView.getTag();
            return targetAvatar != null && targetAvatar.equals(this);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    @SuppressWarnings("SameParameterValue")
    public Bitmap applyBlendingModeForPicture(Bitmap bitmapSource, @ColorRes int color) {
        Bitmap.Config config = bitmapSource.getConfig() != null ?
                bitmapSource.getConfig() : Bitmap.Config.ARGB_8888;

        int width = bitmapSource.getWidth();
        int height = bitmapSource.getHeight();
        int actualHeight = height * 2 / 5;

        final int[] pixels = new int[width * actualHeight];
        Arrays.fill(pixels, 0, pixels.length, ContextCompat.getColor(mContext, color));

        Bitmap bitmapDest = Bitmap.createBitmap(pixels, width, actualHeight, config);
        Bitmap bitmapResult = Bitmap.createBitmap(width, height, config);

        Canvas canvasResult = new Canvas(bitmapResult);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        canvasResult.drawBitmap(bitmapSource, 0F, 0F, null);
        canvasResult.drawBitmap(bitmapDest, 0F, 0F, paint);

        return bitmapResult;
    }

    /**
     * Builds a round, uppercased initials drawable whose background color is derived from the
     * contact name, so a given name always gets the same color.
     */
    private AvatarDrawable buildAvatarDrawableByInitials(String initials, String contactName) {
        return AvatarDrawable.builder()
                .initials(initials)
                .toUpperCase()
                .color(mColorGenerator.generate(contactName))
                .round()
                .build();
    }

    /**
     * Returns the contacts lookup URI with the lookup key appended, or null when the model is null
     * or has no lookup key.
     */
    @Nullable
    public static Uri getContactUri(ContactModel contactModel) {
        if (contactModel == null) {
            return null;
        }

        String lookupKey = contactModel.getLookupKey();
        if (!TextUtils.isEmpty(lookupKey)) {
            return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        }
        return null;
    }

    /**
     * Clearing the tag first stops any pending TargetAvatar from writing into this view. A null
     * URI shows the placeholder without starting a Picasso request.
     */
    public static void setContactAvatarForImageView(ImageView imageView,
                                                    ContactModel contactModel) {
        imageView.setTag(null);

        int placeholderRes = ContactExtKt.getContactIconId(contactModel);
        Uri uri = getContactUri(contactModel);

        Picasso.get().load(uri).placeholder(placeholderRes).transform(mCircleTransform)
                .into(imageView);
    }

    /**
     * True only for a non-null contact from which at least one initial letter can be taken.
     */
    static boolean isInitialsPresented(ContactModel contactModel) {
        return contactModel != null && !TextUtils.isEmpty(extractInitials(contactModel));
    }

    /**
     * Returns false without querying the contacts provider when no lookup URI can be built.
     */
    static boolean isContactPhotoExist(Context context, ContactModel contactModel) {
        Uri uri = getContactUri(contactModel);
        return uri != null && isContactPhotoExist(context, uri);
    }

    /**
     * Opens the photo stream only to test whether it exists and closes it at once; a failure while
     * closing is logged and does not change the result.
     */
    private static boolean isContactPhotoExist(Context context, Uri uri) {
        boolean isAvatarExist;

        InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                uri);
        isAvatarExist = stream != null;
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                ASLog.e(LOG_TAG + e);
            }
        }

        return isAvatarExist;
    }

    /**
     * Builds up to two letters, the first letter of the given name and then of the family name,
     * without changing case. The display name is tried only when neither of those yields a letter.
     * Examples: given "anna", family "2nd" gives "a"; given empty, family "Berg" gives "B"; both
     * empty with display name "Zed" gives "Z". The contactModel must be non-null.
     */
    static String extractInitials(ContactModel contactModel) {
        StringBuilder initials = new StringBuilder();

        String givenName = contactModel.getGivenName();
        String familyName = contactModel.getFamilyName();

        Character firstLetterFromName = getFirstLetterFromName(givenName);
        if (firstLetterFromName != null) {
            initials.append(firstLetterFromName);
        }

        Character firstLetterFromSurname = getFirstLetterFromName(familyName);
        if (firstLetterFromSurname != null) {
            initials.append(firstLetterFromSurname);
        }

        if (firstLetterFromName == null && firstLetterFromSurname == null) {
            Character firstCharFromContactName = getInitialLetterFromContactName(contactModel);
            if (firstCharFromContactName != null) {
                initials.append(firstCharFromContactName);
            }
        }

        return initials.toString();
    }

    /**
     * Extension contacts, as judged by ContactUtils, get no initial from their display name and
     * return null.
     */
    static Character getInitialLetterFromContactName(ContactModel contactModel) {
        Character firstLetterFromName = null;
        boolean containsExtension = ContactUtils.isContactExtension(contactModel);

        if (!containsExtension) {
            String contactName = contactModel.getName();
            firstLetterFromName = getFirstLetterFromName(contactName);
        }
        return firstLetterFromName;
    }

    /**
     * Looks only at the first char and returns null unless Character.isLetter accepts it, so names
     * starting with a digit or symbol contribute nothing.
     */
    private static Character getFirstLetterFromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        final char firstChar = name.charAt(0);
        return Character.isLetter(firstChar) ? firstChar : null;
    }
}
