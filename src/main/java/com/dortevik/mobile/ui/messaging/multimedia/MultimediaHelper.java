/*
 * Static helpers for message media. One opens a URI in another app's viewer and reports the
 * outcome as an int: SUCCESS, or the string resource id of the error text to show. The others
 * share four MIME type lists. The outgoing query joins the lists for the chosen categories. The
 * incoming check first sorts a type into a category by its prefix, then looks for an exact match
 * in that category's list. Video is the only category whose outgoing and incoming lists differ.
 */
package com.dortevik.mobile.ui.messaging.multimedia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortevik.android.asl.multimedia.MultimediaSupportMimetypes;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.mobile.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MultimediaHelper {

    /**
     * Zero, which can't collide with the non-zero string resource ids returned as failures.
     */
    public static final int SUCCESS = 0;

    public enum BasicMimetype {
        IMAGE,
        VIDEO,
        AUDIO,
        DOCUMENT
    }

    private static final String[] IMAGE_MIMETYPES = new String[] {
            MultimediaSupportMimetypes.Image.BMP,
            MultimediaSupportMimetypes.Image.GIF,
            MultimediaSupportMimetypes.Image.JPEG,
            MultimediaSupportMimetypes.Image.PJPEG,
            MultimediaSupportMimetypes.Image.PNG,
            MultimediaSupportMimetypes.Image.WEBP
    };

    /**
     * Outgoing video accepts this single broad entry, whereas incoming video is limited to the MP4
     * list below.
     */
    private static final String[] VIDEO_MIMETYPES_OUT = new String[] {
            MultimediaSupportMimetypes.Video.VIDEO_ALL_EXT
    };

    private static final String[] VIDEO_MIMETYPES_IN = new String[] {
            MultimediaSupportMimetypes.Video.MP4
    };

    private static final String[] AUDIO_MIMETYPES = new String[] {
            MultimediaSupportMimetypes.Audio.MP4,
            MultimediaSupportMimetypes.Audio.MPEG,
            MultimediaSupportMimetypes.Audio.OGG,
            MultimediaSupportMimetypes.Audio.FLAC,
            MultimediaSupportMimetypes.Audio.WEBM,
            MultimediaSupportMimetypes.Audio.WAV,
            MultimediaSupportMimetypes.Audio.AMR,
            MultimediaSupportMimetypes.Audio._3GPP,
    };

    private static final String[] DOCUMENT_MIMETYPES = new String[] {
            MultimediaSupportMimetypes.Text.CSV,
            MultimediaSupportMimetypes.Text.HTML,
            MultimediaSupportMimetypes.Text.CALENDAR,
            MultimediaSupportMimetypes.Text.PLAIN,
            MultimediaSupportMimetypes.Text.VCARD,
            MultimediaSupportMimetypes.Text.XML,
            MultimediaSupportMimetypes.Application.PDF,
            MultimediaSupportMimetypes.Application.RTF,
    };

    public static int startExternalMediaViewerApp(Uri uri, String contentType, Context activityContext) {
        // With no URI there is nothing to open, so the failure text is returned without building
        // an intent.
        if (uri == null) {
            return R.string.FailedToOpenFile;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, contentType);
        // Grants the chosen viewer read access to the URI, so it can open a content URI it holds
        // no permission for itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A false result from the launch helper is reported as there being no app to view the
        // file.
        if (SystemUtils.startExternalActivity(activityContext, intent)) {
            return SUCCESS;
        } else{
            return R.string.ErrorNoAppsToViewFileMessage;
        }
    }

    /**
     * Lists come out in argument order and are not de-duplicated. For example, (IMAGE, AUDIO)
     * yields the 6 image types then the 8 audio types, 14 entries in all, and passing IMAGE twice
     * repeats its 6. Calling with no arguments gives an empty array.
     */
    public static String[] getSupportedOutgoingMimetypes(BasicMimetype... mimetypeEntries) {
        List<String> outGoingMimetypes = new LinkedList<>();
        for (BasicMimetype basicMimetype : mimetypeEntries) {
            switch (basicMimetype) {
                case IMAGE:
                    outGoingMimetypes.addAll(Arrays.asList(IMAGE_MIMETYPES));
                    break;
                case VIDEO:
                    outGoingMimetypes.addAll(Arrays.asList(VIDEO_MIMETYPES_OUT));
                    break;
                case AUDIO:
                    outGoingMimetypes.addAll(Arrays.asList(AUDIO_MIMETYPES));
                    break;
                case DOCUMENT:
                    outGoingMimetypes.addAll(Arrays.asList(DOCUMENT_MIMETYPES));
                    break;
            }
        }

        return outGoingMimetypes.toArray(new String[outGoingMimetypes.size()]);
    }

    /**
     * The MIME type must be non-null, since its prefix is read. Matching is exact and
     * case-sensitive at both steps: an uppercase type such as IMAGE/PNG fits no prefix and returns
     * false. A type with a known prefix still needs an exact entry in that category's list.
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
            // Never reached for a non-null category, since all four values are handled above; it
            // only gives the switch a return.
            default:
                return false;
        }
    }

    private static boolean isMimeTypeSupported(String mimetype, String[] supportedMimetypes) {
        for (String supportedMimetype : supportedMimetypes) {
            if (supportedMimetype.equals(mimetype)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefixes are checked without the slash. Both application and text types fall into the
     * document list, and anything else, such as a font type, returns null.
     */
    private static BasicMimetype getBasicMimetype(String mimetype) {
        if (mimetype.startsWith("image")) {
            return BasicMimetype.IMAGE;
        } else if (mimetype.startsWith("video")) {
            return BasicMimetype.VIDEO;
        } else if (mimetype.startsWith("audio")) {
            return BasicMimetype.AUDIO;
        } else if (mimetype.startsWith("application") || mimetype.startsWith("text")) {
            return BasicMimetype.DOCUMENT;
        } else {
            return null;
        }
    }
}
