/*
 * Holds the MIME type strings the multimedia code recognises, grouped by category, with a support
 * check. isMimeTypeSupported first maps a type to a broad category by prefix through
 * getBasicMimetype. It then requires an exact, case-sensitive match in that category's private
 * list. Text and application types both fall under DOCUMENT, which checks both lists.
 */
package com.dortevik.android.asl.multimedia;

public final class MultimediaSupportMimetypes {

    public static final String BASE_TYPE_AUDIO = "audio";
    public static final String BASE_TYPE_VIDEO = "video";
    public static final String BASE_TYPE_TEXT = "text";
    public static final String BASE_TYPE_IMAGE = "image";
    public static final String BASE_TYPE_APPLICATION = "application";
    public static final String TYPE_SEPARATOR = "/";
    private static final String ALL_EXTENSIONS = TYPE_SEPARATOR + "*";

    // ---------------------------- Image ----------------------------
    public static final class Image {

        /**
         * The array can name constants declared below it because they are compile-time constants,
         * inlined rather than read during class initialisation.
         */
        private static final String[] SUPPORTED_TYPES = {
                Image.BMP,
                Image.GIF,
                Image.JPEG,
                Image.PJPEG,
                Image.PNG,
                Image.WEBP
        };

        public static final String IMAGE_ALL_EXT = BASE_TYPE_IMAGE + ALL_EXTENSIONS;

        public static final String BMP = BASE_TYPE_IMAGE + TYPE_SEPARATOR + "bmp";
        public static final String GIF = BASE_TYPE_IMAGE + TYPE_SEPARATOR + "gif";
        public static final String JPEG = BASE_TYPE_IMAGE + TYPE_SEPARATOR + "jpeg";
        public static final String PJPEG = BASE_TYPE_IMAGE + TYPE_SEPARATOR + "pjpeg";
        public static final String PNG = BASE_TYPE_IMAGE + TYPE_SEPARATOR + "png";
        public static final String WEBP = BASE_TYPE_IMAGE + TYPE_SEPARATOR + "webp";
    }

    // ---------------------------- Video ----------------------------
    public static final class Video {

        private static final String[] SUPPORTED_TYPES = {
                Video.MP4
        };

        public static final String VIDEO_ALL_EXT = BASE_TYPE_VIDEO + ALL_EXTENSIONS;

        public static final String MP4 = BASE_TYPE_VIDEO + TYPE_SEPARATOR + "mp4";
    }

    // ---------------------------- Audio ----------------------------
    public static final class Audio {

        private static final String[] SUPPORTED_TYPES = {
                Audio.MP4,
                Audio.MPEG,
                Audio.OGG,
                Audio.FLAC,
                Audio.WEBM,
                Audio.WAV,
                Audio.AMR,
                Audio._3GPP
        };

        /**
         * Same subtype as Video.MP4 but under the audio base type; getBasicMimetype tells them
         * apart by prefix.
         */
        public static final String MP4 = BASE_TYPE_AUDIO + TYPE_SEPARATOR + "mp4";
        public static final String MPEG = BASE_TYPE_AUDIO + TYPE_SEPARATOR + "mpeg";
        public static final String OGG = BASE_TYPE_AUDIO + TYPE_SEPARATOR + "ogg";
        public static final String FLAC = BASE_TYPE_AUDIO + TYPE_SEPARATOR + "flac";
        public static final String WEBM = BASE_TYPE_AUDIO + TYPE_SEPARATOR + "webm";
        public static final String WAV = BASE_TYPE_AUDIO + TYPE_SEPARATOR + "wav";
        public static final String AMR = BASE_TYPE_AUDIO + TYPE_SEPARATOR + "amr";
        public static final String _3GPP = BASE_TYPE_AUDIO + TYPE_SEPARATOR + "3gpp";
    }

    // ---------------------------- Document ----------------------------
    public static final class Text {

        private static final String[] SUPPORTED_TYPES = {
                Text.CSV,
                Text.HTML,
                Text.CALENDAR,
                Text.PLAIN,
                Text.VCARD,
                Text.XML

        };

        public static final String CSV = BASE_TYPE_TEXT + TYPE_SEPARATOR + "csv";
        public static final String HTML = BASE_TYPE_TEXT + TYPE_SEPARATOR + "html";
        public static final String CALENDAR = BASE_TYPE_TEXT + TYPE_SEPARATOR + "calendar";
        public static final String PLAIN = BASE_TYPE_TEXT + TYPE_SEPARATOR + "plain";
        public static final String VCARD = BASE_TYPE_TEXT + TYPE_SEPARATOR + "vcard";
        public static final String XML = BASE_TYPE_TEXT + TYPE_SEPARATOR + "xml";
    }

    public static final class Application {

        private static final String[] SUPPORTED_TYPES = {
                Application.PDF,
                Application.RTF
        };

        public static final String PDF = BASE_TYPE_APPLICATION + TYPE_SEPARATOR + "pdf";
        public static final String RTF = BASE_TYPE_APPLICATION + TYPE_SEPARATOR + "rtf";
    }

    /**
     * Example: "image/jpeg" maps to IMAGE and matches. "image/jpg" maps to IMAGE but misses the
     * list. "application/zip" maps to DOCUMENT and misses both lists. "model/gltf" gets null and
     * returns false.
     */
    public static boolean isMimeTypeSupported(String mimeType)  {
        BasicMimetype basicMimetype = getBasicMimetype(mimeType);

        // Null means no known prefix matched.
        if (basicMimetype == null)
            return false;

        switch (basicMimetype) {
            case IMAGE: return isMimeTypeSupported(mimeType, Image.SUPPORTED_TYPES);
            case VIDEO: return isMimeTypeSupported(mimeType, Video.SUPPORTED_TYPES);
            case DOCUMENT:
                return isMimeTypeSupported(mimeType, Application.SUPPORTED_TYPES)
                        || isMimeTypeSupported(mimeType, Text.SUPPORTED_TYPES);
            case AUDIO: return isMimeTypeSupported(mimeType, Audio.SUPPORTED_TYPES);
            default: return false;
        }
    }

    /**
     * mimeType must not be null, since startsWith would throw NullPointerException. The test is a
     * plain prefix without the slash, so any string starting with "image" maps to IMAGE, and the
     * exact match in isMimeTypeSupported then decides support. Returns null when no prefix
     * matches.
     */
    public static BasicMimetype getBasicMimetype(String mimeType)  {
        if (mimeType.startsWith(BASE_TYPE_IMAGE))
            return BasicMimetype.IMAGE;
        else if (mimeType.startsWith(BASE_TYPE_VIDEO))
            return BasicMimetype.VIDEO;
        else if (mimeType.startsWith(BASE_TYPE_AUDIO))
            return BasicMimetype.AUDIO;
        else if (mimeType.startsWith(BASE_TYPE_APPLICATION)
                || mimeType.startsWith(BASE_TYPE_TEXT))
            return BasicMimetype.DOCUMENT;

        return null;
    }

    /**
     * A linear scan with equals, so matching is exact and case-sensitive: "IMAGE/PNG" is not
     * supported.
     */
    private static boolean isMimeTypeSupported(String mimeType, String[] supportedTypes) {
        for (String type : supportedTypes) {
            if (type.equals(mimeType))
                return true;
        }
        return false;
    }

    /**
     * Coarser than the base type strings: application and text types share DOCUMENT.
     */
    public enum BasicMimetype {
        IMAGE, VIDEO, AUDIO, DOCUMENT
    }
}
