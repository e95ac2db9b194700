/*
 * An image span that draws a chip bitmap, bottom-aligned with the text, and carries the phone
 * number the chip stands for.
 */
package com.dortevik.mobile.ui.messaging.search.chip;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

public class ChipImageSpan extends ImageSpan {
    private String mNumber;

    ChipImageSpan(Context context, Bitmap bitmap, String number) {
        super(context, bitmap, DynamicDrawableSpan.ALIGN_BOTTOM);
        mNumber = number;
    }

    public String getNumber() {
        return mNumber;
    }
}
