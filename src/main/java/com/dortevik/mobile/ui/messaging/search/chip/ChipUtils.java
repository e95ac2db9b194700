/*
 * Static helpers that search an Editable's whole text for chip spans, returning all of them, their
 * count, or the last array entry; null counts as none.
 */
package com.dortevik.mobile.ui.messaging.search.chip;

import android.text.Editable;

import com.dortevik.android.asl.utils.CollectionUtils;

public class ChipUtils {
    public static ChipImageSpan getLastChip(Editable text) {
        ChipImageSpan[] spans = getChips(text);
        return CollectionUtils.isNullOrEmpty(spans) ? null : spans[spans.length - 1];
    }

    public static int getChipsCount(Editable text) {
        ChipImageSpan[] spans = getChips(text);
        return spans == null ? 0 : spans.length;
    }

    public static ChipImageSpan[] getChips(Editable text) {
        return text.getSpans(0, text.length(), ChipImageSpan.class);
    }
}
