/*
 * Turns a recipient's display text into a one-character spannable holding a ChipImageSpan. The
 * span draws a bitmap with a rounded outline and centred text, and carries the phone number.
 * Paints and sizes are loaded from resources once, in the constructor, and reused for every chip.
 */
package com.dortevik.mobile.ui.messaging.search.chip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;

import com.dortevik.mobile.R;

/**
 * <p>
 * Factory to create spannable for recipients by their name.
 * </p>
 */
public class ChipSpannableFactoryImpl implements ChipSpannableFactory {

    private Context mContext;

    private TextPaint mTextPaint;

    private int mChipHeight;
    private int mHorizontalPadding;
    private int mStrokeWidth;

    private Paint mChipPaint;

    /**
     * The outline paint uses STROKE style, so only the border is drawn, and the text paint's
     * CENTER alignment lets drawChip pass the canvas midpoint as x.
     */
    public ChipSpannableFactoryImpl(Context context) {
        this.mContext = context;
        Resources res = context.getResources();
        mChipPaint = new Paint();
        mChipPaint.setAntiAlias(true);
        mChipPaint.setStyle(Paint.Style.STROKE);
        mChipHeight = res.getDimensionPixelOffset(R.dimen.chip_height);
        mChipPaint.setColor(res.getColor(R.color.chip_bound_color));
        mStrokeWidth = res.getDimensionPixelOffset(R.dimen.chip_stroke_width);
        mChipPaint.setStrokeWidth(mStrokeWidth);

        mHorizontalPadding = res.getDimensionPixelOffset(R.dimen.chip_horizontal_padding);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mContext.getResources().getColor(R.color.chip_text_color));
        mTextPaint.setTextSize(mContext.getResources().getDimension(R.dimen.chip_text_size));
    }

    private int measureTextWidth(String text) {
        return (int) Math.ceil(mTextPaint.measureText(text));
    }

    private Bitmap drawChip(String recipient) {
        int textWidth = measureTextWidth(recipient);
        // Room for the text plus padding and stroke on both sides, e.g. 100 px of text, 12 px
        // padding and 2 px stroke give 100 + 24 + 4 = 128 px.
        int canvasWidth = textWidth + 2 * mHorizontalPadding + 2 * mStrokeWidth;
        Bitmap image = Bitmap.createBitmap(
                canvasWidth,
                mChipHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(image);

        // Draw the rounded rect for the chip.
        canvas.drawRoundRect(
                mStrokeWidth,
                mStrokeWidth,
                canvasWidth - mStrokeWidth,
                mChipHeight - mStrokeWidth,
                mChipHeight / 2,
                mChipHeight / 2,
                mChipPaint);

        // Draw the text on top of the chip. Draw in the middle of the view.
        canvas.drawText(
                recipient,
                canvas.getWidth() / 2f,
                canvas.getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f,
                mTextPaint);

        return image;
    }

    @Override
    public Spannable create(String recipient, String phoneNumber) {
        Spannable spannableString =
                getChipSpannable(mContext, recipient, phoneNumber);
        return spannableString;
    }

    private Spannable getChipSpannable(Context context, String recipient, String phoneNumber) {
        Bitmap bitmap = drawChip(recipient);
        ChipImageSpan span = new ChipImageSpan(context, bitmap, phoneNumber);

        // The chip is a single space covered by the span, so it takes one character in the text
        // and its end offset marks where the typed query starts.
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
