package com.dortevik.mobile.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * LinearLayout that tells its listener when the soft keyboard opens or closes. The keyboard counts
 * as open while it covers more than a quarter of the root view's height.
 */
public class KeyboardStateLayout extends LinearLayout {

    /**
     * Share of the root view height that the window must lose for the keyboard to count as open.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.25f;

    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(boolean opened);
    }

    @Nullable
    private OnKeyboardStateListener mListener;
    private boolean mKeyboardOpened;
    private final Rect mVisibleFrame = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::checkKeyboardState;

    public KeyboardStateLayout(Context context) {
        super(context);
    }

    public KeyboardStateLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardStateLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardStateListener(@Nullable OnKeyboardStateListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    private void checkKeyboardState() {
        int rootHeight = getRootView().getHeight();
        if (rootHeight == 0) {
            return;
        }
        getWindowVisibleDisplayFrame(mVisibleFrame);
        int hiddenHeight = rootHeight - mVisibleFrame.bottom;
        boolean opened = hiddenHeight > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;
        // Only changes are reported, not every layout pass.
        if (opened != mKeyboardOpened) {
            mKeyboardOpened = opened;
            if (mListener != null) {
                mListener.onKeyboardStateChanged(opened);
            }
        }
    }
}
