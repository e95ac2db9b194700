package com.dortevik.mobile.ui.messaging.multimedia

import androidx.annotation.DrawableRes
import com.dortevik.mobile.R

/**
 * Placeholders for message media and the emoji-only text check used to pick a message bubble.
 */
object MultimediaViewsHelper {

    /**
     * Shown while a media item loads or when its type is unknown.
     */
    @get:JvmName("defaultMediaPlaceholderRes")
    @DrawableRes
    val defaultMediaPlaceholder: Int = R.drawable.ic_media_file

    @JvmStatic
    @DrawableRes
    fun getDefaultMediaPlaceholder(): Int = defaultMediaPlaceholder

    @JvmStatic
    @DrawableRes
    fun getMediaPlaceHolder(mediaItemType: MediaItemType): Int = when (mediaItemType) {
        MediaItemType.MEDIA_TYPE_VIDEO -> R.drawable.ic_media_video
        MediaItemType.MEDIA_TYPE_IMAGE, MediaItemType.MEDIA_TYPE_GIF -> R.drawable.ic_media_image
        MediaItemType.MEDIA_TYPE_AUDIO -> R.drawable.ic_media_audio
        MediaItemType.MEDIA_TYPE_PDF -> R.drawable.ic_media_pdf
        MediaItemType.MEDIA_TYPE_TEXT, MediaItemType.MEDIA_TYPE_OTHER -> R.drawable.ic_media_file
    }

    /**
     * The same icons in light colours, for use on a dark (outgoing) bubble.
     */
    @JvmStatic
    @DrawableRes
    fun getInvertedMediaPlaceHolder(mediaItemType: MediaItemType): Int = when (mediaItemType) {
        MediaItemType.MEDIA_TYPE_VIDEO -> R.drawable.ic_media_video_inverted
        MediaItemType.MEDIA_TYPE_IMAGE, MediaItemType.MEDIA_TYPE_GIF -> R.drawable.ic_media_image_inverted
        MediaItemType.MEDIA_TYPE_AUDIO -> R.drawable.ic_media_audio_inverted
        MediaItemType.MEDIA_TYPE_PDF -> R.drawable.ic_media_pdf_inverted
        MediaItemType.MEDIA_TYPE_TEXT, MediaItemType.MEDIA_TYPE_OTHER -> R.drawable.ic_media_file_inverted
    }

    /**
     * True when the text holds at least one emoji and nothing but emoji and white space. Joiners,
     * variation selectors, skin tones and keycaps count as parts of an emoji.
     */
    @JvmStatic
    fun hasEmojisOnly(text: String): Boolean {
        var hasEmoji = false
        var index = 0
        while (index < text.length) {
            val codePoint = text.codePointAt(index)
            when {
                Character.isWhitespace(codePoint) -> Unit
                isEmojiComponent(codePoint) -> Unit
                isEmoji(codePoint) || isKeycapBase(text, index, codePoint) -> hasEmoji = true
                else -> return false
            }
            index += Character.charCount(codePoint)
        }
        return hasEmoji
    }

    private fun isEmoji(codePoint: Int): Boolean =
        codePoint in 0x1F000..0x1FAFF ||   // Mahjong, cards, enclosed, pictographs, emoticons, transport, supplemental symbols
            codePoint in 0x2600..0x27BF ||  // Miscellaneous symbols and dingbats
            codePoint in 0x2300..0x23FF ||  // Miscellaneous technical (watch, hourglass...)
            codePoint in 0x2B00..0x2BFF ||  // Arrows and stars
            codePoint in 0x2190..0x21FF ||  // Arrows
            codePoint == 0x00A9 || codePoint == 0x00AE ||
            codePoint == 0x203C || codePoint == 0x2049 || codePoint == 0x2122 || codePoint == 0x2139 ||
            codePoint == 0x3030 || codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299

    /**
     * A digit, '#' or '*' that starts a keycap emoji such as "1\uFE0F\u20E3".
     */
    private fun isKeycapBase(text: String, index: Int, codePoint: Int): Boolean {
        if (!(codePoint in '0'.code..'9'.code || codePoint == '#'.code || codePoint == '*'.code)) {
            return false
        }
        val next = index + 1
        return next < text.length && (text[next] == '\uFE0F' || text[next] == '\u20E3')
    }

    private fun isEmojiComponent(codePoint: Int): Boolean =
        codePoint == 0x200D ||                    // zero width joiner
            codePoint in 0xFE00..0xFE0F ||       // variation selectors
            codePoint == 0x20E3 ||               // combining keycap
            codePoint in 0xE0020..0xE007F        // tags (subdivision flags)
}
