package com.dortevik.mobile.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dortevik.mobile.R;

/**
 * The box selector in a list toolbar: the current box's label, its unread counter and an arrow
 * that shows that tapping opens the list of boxes. The counter is hidden while it is zero.
 */
public class CategorySelectorView extends LinearLayout {

    private final TextView mTextView;
    private final TextView mCounterView;
    private final ImageView mExpandButton;
    private int mCounter;

    public CategorySelectorView(Context context) {
        this(context, null);
    }

    public CategorySelectorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategorySelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mTextView = new TextView(context);
        mTextView.setSingleLine(true);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mCounterView = new TextView(context);
        mCounterView.setGravity(Gravity.CENTER);
        mCounterView.setBackgroundResource(R.drawable.shape_round_badge_count);
        addView(mCounterView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mExpandButton = new ImageView(context);
        mExpandButton.setImageResource(R.drawable.ic_expand_more_black_18dp);
        addView(mExpandButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setCounter(0);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setText(@Nullable CharSequence text) {
        mTextView.setText(text);
    }

    public int getCounter() {
        return mCounter;
    }

    public void setCounter(int counter) {
        mCounter = counter;
        mCounterView.setText(String.valueOf(counter));
        mCounterView.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The arrow is shown only when there is more than one box to choose from.
     */
    public void displayExpandButton(boolean isVisible) {
        mExpandButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
