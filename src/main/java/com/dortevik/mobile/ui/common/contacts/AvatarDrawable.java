/*
 * Draws a contact avatar: a filled circle or square in one colour, with centred white initials
 * scaled to the bounds. A Builder collects the initials, colour, shape and upper-casing, and the
 * private constructor fixes them into two paints once. Each draw call reads the current bounds, so
 * the same instance can be drawn at any size.
 */
package com.dortevik.mobile.ui.common.contacts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Contact avatar made of initials drawn in white over a filled background, either round or
 * square. The text size follows the drawable's bounds.
 */
public class AvatarDrawable extends Drawable {

    /**
     * Text height as a share of the shorter side of the bounds.
     */
    private static final float TEXT_SIZE_RATIO = 0.4f;

    /**
     * Never null: the constructor turns missing initials into an empty string, which draw skips.
     */
    private final String mInitials;
    private final boolean mRound;
    private final Paint mBackgroundPaint;
    private final Paint mTextPaint;
    private final RectF mBackgroundRect = new RectF();

    private AvatarDrawable(Builder builder) {
        // A null from the builder becomes an empty string. Upper-casing uses the device locale and
        // runs only when the builder asked for it.
        mInitials = builder.mUpperCase && builder.mInitials != null
                ? builder.mInitials.toUpperCase(Locale.getDefault())
                : (builder.mInitials != null ? builder.mInitials : "");
        mRound = builder.mRound;

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        // Defaults to grey when the builder was given no colour.
        mBackgroundPaint.setColor(builder.mColor);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Reuses one rectangle on every draw instead of allocating one per frame.
        mBackgroundRect.set(bounds);
        if (mRound) {
            canvas.drawOval(mBackgroundRect, mBackgroundPaint);
        } else {
            canvas.drawRect(mBackgroundRect, mBackgroundPaint);
        }

        if (!mInitials.isEmpty()) {
            // The shorter side keeps the text inside non-square bounds. For bounds of 100 by 80
            // the side is 80, giving a text size of 32.
            int side = Math.min(bounds.width(), bounds.height());
            mTextPaint.setTextSize(side * TEXT_SIZE_RATIO);
            // Centres the text box vertically: the baseline sits half the ascent plus descent
            // below the centre.
            float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            // Example: with an ascent of -30 and a descent of 8, the baseline is centreY + 11, so
            // the glyphs sit centred.
            canvas.drawText(mInitials, bounds.exactCenterX(), baseline, mTextPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mBackgroundPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Only the background takes the filter; the initials stay white.
        mBackgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because a round avatar leaves its corners transparent and the alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }

    public static final class Builder {
        private String mInitials = "";
        private boolean mUpperCase;
        private boolean mRound;
        /**
         * Grey unless color() is called.
         */
        private int mColor = Color.GRAY;

        private Builder() {
        }

        public Builder initials(String initials) {
            mInitials = initials;
            return this;
        }

        public Builder toUpperCase() {
            mUpperCase = true;
            return this;
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        public Builder round() {
            mRound = true;
            return this;
        }

        public AvatarDrawable build() {
            return new AvatarDrawable(this);
        }
    }
}
