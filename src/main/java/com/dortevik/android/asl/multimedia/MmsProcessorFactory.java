/*
 * Maps a MIME type string to a new processor instance on each call. Empty types and unrecognised
 * categories get UnsupportedTypeProcessor; PDF and RTF get the document processor; GIF gets its
 * own processor. Otherwise the part before the last slash picks image, text or audio, or video
 * handling.
 */
package com.dortevik.android.asl.multimedia;

import android.text.TextUtils;

public class MmsProcessorFactory {

    public IMmsMediaProcessor getProcessor(String mimetype) {
        if (TextUtils.isEmpty(mimetype)) {
            return new UnsupportedTypeProcessor();
        }
        if (isDocumentType(mimetype)) {
            return new MmsDocumentProcessor();
        }
        // Tested before the category lookup, because "image/gif" would otherwise reach the generic
        // image processor.
        if (isGifType(mimetype)) {
            return new MmsGifProcessor();
        }
        String category = getMediaCategory(mimetype);
        return selectProcessorFromCategory(category);
    }

    private boolean isDocumentType(String mimetype) {
        return MultimediaSupportMimetypes.Application.PDF.equals(mimetype)
                || MultimediaSupportMimetypes.Application.RTF.equals(mimetype);
    }

    private boolean isGifType(String mimetype) {
        return MultimediaSupportMimetypes.Image.GIF.equals(mimetype);
    }

    private IMmsMediaProcessor selectProcessorFromCategory(String category) {
        IMmsMediaProcessor processor;
        // Other application types, such as "application/zip", fall to the default, since only PDF
        // and RTF were routed earlier.
        switch (category) {
            case MultimediaSupportMimetypes.BASE_TYPE_IMAGE:
                processor = new MmsImageProcessor();
                break;
            case MultimediaSupportMimetypes.BASE_TYPE_TEXT:
            case MultimediaSupportMimetypes.BASE_TYPE_AUDIO:
                processor = new MmsDocumentProcessor();
                break;
            case MultimediaSupportMimetypes.BASE_TYPE_VIDEO:
                processor = new MmsVideoProcessor();
                break;
            default:
                processor = new UnsupportedTypeProcessor();
        }
        return processor;
    }

    private String getMediaCategory(String mimetype) {
        String baseType = "";
        // A string with no slash yields the empty category and so the unsupported processor;
        // "image/png" gives "image".
        if (!TextUtils.isEmpty(mimetype) && mimetype.contains(MultimediaSupportMimetypes.TYPE_SEPARATOR)) {
            baseType = mimetype.substring(0, mimetype.lastIndexOf(MultimediaSupportMimetypes.TYPE_SEPARATOR));
        }
        return baseType;
    }
}
