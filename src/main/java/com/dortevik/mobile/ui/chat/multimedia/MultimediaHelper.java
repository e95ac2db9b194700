/*
 * Classifies MIME types for chat media and handles related UI actions, all through static methods
 * that share only the constant arrays. It builds outgoing allow-lists from BasicMimetype
 * categories and checks incoming types in two steps: pick a category by prefix, then require an
 * exact match within that category's list. It also maps a type to a MediaItemType for display,
 * opens a file in an external viewer, and converts WebError to UiWebError. Outgoing and incoming
 * video use different lists, so a video type may be offered for sending but rejected when
 * received.
 */
package com.dortevik.mobile.ui.chat.multimedia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dortevik.android.asl.multimedia.MultimediaSupportMimetypes;
import com.dortevik.android.asl.multimedia.web.errors.WebError;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.chat.multimedia.web.UiWebError;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MultimediaHelper {

    /**
     * Returned by startExternalMediaViewerApp in place of a string resource id; Android resource
     * ids are nonzero, so 0 cannot collide with the error ids it returns.
     */
    public static final int SUCCESS = 0;

    public enum BasicMimetype {
        IMAGE, VIDEO, AUDIO, DOCUMENT
    }

    private static final String[] IMAGE_MIMETYPES = {
            MultimediaSupportMimetypes.Image.BMP,
            MultimediaSupportMimetypes.Image.GIF,
            MultimediaSupportMimetypes.Image.JPEG,
            MultimediaSupportMimetypes.Image.PJPEG,
            MultimediaSupportMimetypes.Image.PNG,
            MultimediaSupportMimetypes.Image.WEBP
    };

    /**
     * Outgoing video is a single broad entry, while incoming video passes only when it equals the
     * MP4 constant exactly.
     */
    private static final String[] VIDEO_MIMETYPES_OUT = {MultimediaSupportMimetypes.Video.VIDEO_ALL_EXT};
    private static final String[] VIDEO_MIMETYPES_IN = {MultimediaSupportMimetypes.Video.MP4};

    private static final String[] AUDIO_MIMETYPES = {
            MultimediaSupportMimetypes.Audio.MP4,
            MultimediaSupportMimetypes.Audio.MPEG,
            MultimediaSupportMimetypes.Audio.OGG,
            MultimediaSupportMimetypes.Audio.FLAC,
            MultimediaSupportMimetypes.Audio.WEBM,
            MultimediaSupportMimetypes.Audio.WAV,
            MultimediaSupportMimetypes.Audio.AMR,
            MultimediaSupportMimetypes.Audio._3GPP
    };

    private static final String[] DOCUMENT_MIMETYPES = {
            MultimediaSupportMimetypes.Text.CSV,
            MultimediaSupportMimetypes.Text.HTML,
            MultimediaSupportMimetypes.Text.CALENDAR,
            MultimediaSupportMimetypes.Text.PLAIN,
            MultimediaSupportMimetypes.Text.VCARD,
            MultimediaSupportMimetypes.Text.XML,
            MultimediaSupportMimetypes.Application.PDF,
            MultimediaSupportMimetypes.Application.RTF
    };

    /**
     * Returns SUCCESS or the id of a string describing the failure: FailedToOpenFile when the URI
     * is null, ErrorNoAppsToViewFileMessage when SystemUtils reports that no activity was started.
     */
    public static int startExternalMediaViewerApp(Uri fileUri, String mimeType, Context context) {
        if (fileUri == null) {
            return R.string.FailedToOpenFile;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, mimeType);
        // Lets the receiving viewer app read a content URI that it would otherwise have no
        // permission for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return SystemUtils.startExternalActivity(context, intent) ? SUCCESS : R.string.ErrorNoAppsToViewFileMessage;
    }

    /**
     * Concatenates the lists in argument order without removing duplicates, so (IMAGE, AUDIO)
     * yields the 6 image types followed by the 8 audio types, 14 entries in all. Passing the same
     * category twice repeats its entries, and passing none yields an empty array.
     */
    public static String[] getSupportedOutgoingMimetypes(BasicMimetype... basicMimetypes) {
        List<String> supportedMimetypes = new LinkedList<>();
        for (BasicMimetype basicMimetype : basicMimetypes) {
            switch (basicMimetype) {
                case IMAGE:
                    supportedMimetypes.addAll(Arrays.asList(IMAGE_MIMETYPES));
                    break;
                case VIDEO:
                    supportedMimetypes.addAll(Arrays.asList(VIDEO_MIMETYPES_OUT));
                    break;
                case AUDIO:
                    supportedMimetypes.addAll(Arrays.asList(AUDIO_MIMETYPES));
                    break;
                case DOCUMENT:
                    supportedMimetypes.addAll(Arrays.asList(DOCUMENT_MIMETYPES));
                    break;
            }
        }

        return supportedMimetypes.toArray(new String[supportedMimetypes.size()]);
    }

    /**
     * The mimetype must be non-null, because getBasicMimetype calls startsWith on it. For example,
     * an audio type missing from AUDIO_MIMETYPES passes the prefix step as AUDIO but fails the
     * exact match, and a type with none of the known prefixes returns false at once.
     */
    public static boolean isIncomimgMimetypeSupported(String mimetype) {
        BasicMimetype basicMimetype = getBasicMimetype(mimetype);

        if (basicMimetype == null) {
            return false;
        }

        switch (basicMimetype) {
            case IMAGE:
                return isMimeTypeSupported(mimetype, IMAGE_MIMETYPES);
            case VIDEO:
                return isMimeTypeSupported(mimetype, VIDEO_MIMETYPES_IN);
            case AUDIO:
                return isMimeTypeSupported(mimetype, AUDIO_MIMETYPES);
            case DOCUMENT:
                return isMimeTypeSupported(mimetype, DOCUMENT_MIMETYPES);
            default:
                return false;
        }
    }

    /**
     * Matching is exact and case-sensitive via equals, so a type carrying extra parameters or
     * different casing does not match.
     */
    private static boolean isMimeTypeSupported(String currentMime, String [] parentMimetype) {
        for (String mime : parentMimetype) {
            if (mime.equals(currentMime)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both the application and text prefixes map to DOCUMENT; any other prefix gives null, which
     * callers treat as unsupported.
     */
    @Nullable
    private static BasicMimetype getBasicMimetype(String mimetype) {
        if (mimetype.startsWith("image")) {
            return BasicMimetype.IMAGE;
        } else if (mimetype.startsWith("video")) {
            return BasicMimetype.VIDEO;
        } else if (mimetype.startsWith("audio")) {
            return BasicMimetype.AUDIO;
        } else if (mimetype.startsWith("application") || mimetype.startsWith("text")) {
            return BasicMimetype.DOCUMENT;
        }
        return null;
    }

    /**
     * Uses contains rather than a prefix check, and the order of the checks decides the result:
     * the GIF constant is tested before the generic image check, so a GIF becomes MEDIA_TYPE_GIF,
     * not MEDIA_TYPE_IMAGE. Null or empty input yields MEDIA_TYPE_OTHER.
     */
    public static MediaItemType getMediaItemType(String mimetype) {
        if (TextUtils.isEmpty(mimetype)) {
            return MediaItemType.MEDIA_TYPE_OTHER;
        } else if (mimetype.contains(MultimediaSupportMimetypes.Image.GIF)) {
            return MediaItemType.MEDIA_TYPE_GIF;
        } else if (mimetype.contains("image")) {
            return MediaItemType.MEDIA_TYPE_IMAGE;
        } else if (mimetype.contains("audio")) {
            return MediaItemType.MEDIA_TYPE_AUDIO;
        } else if (mimetype.contains("video")) {
            return MediaItemType.MEDIA_TYPE_VIDEO;
        } else if (mimetype.contains(MultimediaSupportMimetypes.Text.PLAIN)) {
            return MediaItemType.MEDIA_TYPE_TEXT;
        } else if (mimetype.contains(MultimediaSupportMimetypes.Application.PDF)) {
            return MediaItemType.MEDIA_TYPE_PDF;
        } else {
            return MediaItemType.MEDIA_TYPE_OTHER;
        }
    }

    /**
     * Maps the four WebError values by matching name. Any other value reaches the
     * IllegalArgumentException, and a null argument fails in the switch itself with a
     * NullPointerException.
     */
    public static UiWebError getUiWebError(WebError webError) {
        switch (webError) {
            case INSUFFICIENT_STORAGE:
                return UiWebError.INSUFFICIENT_STORAGE;
            case AIRPLANE_CONNECTION:
                return UiWebError.AIRPLANE_CONNECTION;
            case NO_NETWORK_CONNECTION:
                return UiWebError.NO_NETWORK_CONNECTION;
            case UNABLE_CONNECTION:
                return UiWebError.UNABLE_CONNECTION;
        }
        throw new IllegalArgumentException("Incorrect converting WebError to UiWebError");
    }

}
