/*
 * An auto-complete field that keeps contact chips, drawn by ChipImageSpan spans, at the start of
 * its text, each followed by a space, with the typed query after them. New chips are inserted
 * after the last chip until the cap is reached. Selection changes push the cursor past the chips.
 * Once the cap is hit, filtering is skipped and extra text is cut off. A touch released over a
 * chip is reported to the OnChipClickListener with that chip's index.
 */
package com.dortevik.mobile.ui.messaging.search;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.dortevik.mobile.ui.messaging.search.chip.ChipImageSpan;
import com.dortevik.mobile.ui.messaging.search.chip.ChipUtils;

public class CustomSearchView extends AppCompatAutoCompleteTextView {

    static final String SPACE = " ";
    /**
     * Compared for equality in isReachedMaxChipCount, which gates both addChip and
     * performFiltering.
     */
    private int mMaxChipCount = 10;

    private OnChipClickListener mListener;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChipClickListener(OnChipClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Maps the release point to a text offset; the lookup includes a chip's end offset, so
            // a touch just after a chip still counts as that chip.
            ChipSpanLocation chipSpanLocation = findChip(getOffsetForPosition(event.getX(), event.getY()));
            if (chipSpanLocation != null && mListener != null) {
                mListener.onChipClicked((View) getParent(), chipSpanLocation);
            }

        }
        // Default handling still runs, so the cursor moves too, and onSelectionChanged then pushes
        // it past the chips.
        return super.onTouchEvent(event);
    }

    void addChip(Spannable chip) {
        Editable editable = getText();
        if (!isReachedMaxChipCount()) {
            ChipImageSpan lastChip = ChipUtils.getLastChip(editable);
            int afterLastChipIndex = lastChip != null ? getChipEndPositionWithSpaceIfAvailable(editable, lastChip) : 0;
            //Insert the new chip right after the last chip, or at the start if there is none
            editable.insert(afterLastChipIndex, addSpacesToChip(chip));
        }
    }

    /**
     * Appends a trailing space to the chip text.
     *
     * @param spannable {@link Spannable} which represents a chip with contact info
     * @return {@link Spannable} copy of input one with extended text
     */
    private Spannable addSpacesToChip(Spannable spannable) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(spannable).append(SPACE);
        return ssb;
    }

    void clearChips() {
        Editable editable = getText();
        ChipImageSpan lastChip = ChipUtils.getLastChip(editable);
        if (lastChip == null) {
            return;
        }
        // Deletes from the start through the last chip and one more character when present,
        // leaving the typed query; with no chips nothing changes.
        editable.delete(0, getChipEndPositionWithSpaceIfAvailable(editable, lastChip));
    }

    void removeTextQuery() {
        Editable editable = getText();
        int selectedCursorPosition = getSelectionEnd();
        SpannableStringBuilder ssb = new SpannableStringBuilder(editable);

        ChipImageSpan lastChip = ChipUtils.getLastChip(editable);
        int afterLastChipIndex = lastChip == null ? 0 :
                getChipEndPositionWithSpaceIfAvailable(editable, lastChip);

        // Removes the query from just after the last chip up to the cursor and resets the text
        // from the edited copy; text after the cursor is kept.
        ssb.replace(afterLastChipIndex, selectedCursorPosition, "");
        setText(ssb);
    }

    void setMaxChipCount(int maxChipCount) {
        mMaxChipCount = maxChipCount;
    }

    boolean isReachedMaxChipCount() {
        return ChipUtils.getChipsCount(getText()) == mMaxChipCount;
    }

    /**
     * The returned position is the chip's index in the getSpans array, which the container uses to
     * index its parallel list of contacts.
     */
    private ChipSpanLocation findChip(int position) {
        Editable editable = getText();
        ChipImageSpan[] chips = getText().getSpans(0, getText().length(), ChipImageSpan.class);
        int count = 0;
        for (ChipImageSpan chip : chips) {
            int start = editable.getSpanStart(chip);
            int end = editable.getSpanEnd(chip);
            if (position >= start && position <= end)
                return new ChipSpanLocation(chip, count);
            count++;
        }
        return null;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Editable editable = getText();
        ChipImageSpan lastChip = ChipUtils.getLastChip(editable);
        if (lastChip != null) {
            // Example: a chip spanning 0 to 6 followed by a space gives 7, so a selection starting
            // at 3 is moved to 7, capped at the text length.
            int afterChipCursorPosition = getChipEndPositionWithSpaceIfAvailable(editable, lastChip);
            //Move cursor to the end of last chip if touched before
            if (selStart < afterChipCursorPosition) {
                setSelection(Math.min(afterChipCursorPosition, editable.length()));
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void replaceText(CharSequence text) {
        //Default replacement of text on suggestion selection is suppressed
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Editable editable = getText();
        // At the cap no suggestions are looked up; text past the end of the last chip is cut,
        // including the space that follows it.
        if (isReachedMaxChipCount()) {
            ChipImageSpan lastChip = ChipUtils.getLastChip(editable);
            int afterChipEnd = getChipEndPosition(editable, lastChip);
            //drop text typed after the last chip
            if (text.length() > afterChipEnd) {
                setText(text.subSequence(0, afterChipEnd));
            }

        } else {
            super.performFiltering(text, keyCode);
        }
    }

    private int getChipEndPosition(Editable editable, ChipImageSpan chipSpan) {
        return editable.getSpanEnd(chipSpan);
    }

    private int getChipEndPositionWithSpaceIfAvailable(Editable editable, ChipImageSpan chipSpan) {
        // One character past the chip end, which is the space appended by addChip when present,
        // capped at the text length: a chip ending at 6 in text of length 6 gives 6, not 7.
        return Math.min(getChipEndPosition(editable, chipSpan) + 1, editable.length());
    }

    public interface OnChipClickListener {
        void onChipClicked(View view, ChipSpanLocation chipSpanLocation);
    }

    /**
     * Pairs a tapped chip span with its index among the text's chip spans.
     */
    static class ChipSpanLocation {
        final ChipImageSpan span;
        final int position;

        private ChipSpanLocation(ChipImageSpan span, int position) {
            this.span = span;
            this.position = position;
        }
    }
}
