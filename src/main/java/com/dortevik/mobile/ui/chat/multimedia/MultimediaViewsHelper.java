/*
 * Maps the kind of a chat attachment to the drawable shown in its place. GIFs share the image
 * drawable, and kinds without their own drawable get the generic file one.
 */
package com.dortevik.mobile.ui.chat.multimedia;

import androidx.annotation.DrawableRes;

import com.dortevik.mobile.R;

/**
 * Placeholder images of chat attachments, shown while a preview loads or when there is none.
 */
public class MultimediaViewsHelper {

    /**
     * Only static methods; never instantiated.
     */
    private MultimediaViewsHelper() {
    }

    @DrawableRes
    public static int getDefaultMediaPlaceholder() {
        return R.drawable.ic_media_file;
    }

    @DrawableRes
    public static int getMediaPlaceHolder(MediaItemType mediaItemType) {
        // A null type gets the same generic file drawable as text and the other kinds in the
        // default branch.
        if (mediaItemType == null) {
            return getDefaultMediaPlaceholder();
        }
        switch (mediaItemType) {
            case MEDIA_TYPE_VIDEO:
                return R.drawable.ic_media_video;
            case MEDIA_TYPE_IMAGE:
            case MEDIA_TYPE_GIF:
                return R.drawable.ic_media_image;
            case MEDIA_TYPE_AUDIO:
                return R.drawable.ic_media_audio;
            case MEDIA_TYPE_PDF:
                return R.drawable.ic_media_pdf;
            default:
                return getDefaultMediaPlaceholder();
        }
    }
}
