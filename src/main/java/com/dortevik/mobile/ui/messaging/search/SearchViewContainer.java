/*
 * Drives a chip-based contact search field. It wires the CustomSearchView, its suggestions adapter
 * and two buttons found in the given container. It also keeps mChips, a list of Chip models whose
 * indexes are matched to chip spans by position. addChip updates both the list and the text. A
 * text watcher compares chip spans before and after each edit; when an edit by the user drops
 * spans, the Chip entries with the same numbers are removed and reported to the
 * SearchViewContainerListener. Save and restore carry the visibility, the chip list and the query
 * text after the chips.
 */
package com.dortevik.mobile.ui.messaging.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.messaging.SearchViewContainerListener;
import com.dortevik.mobile.ui.messaging.search.chip.Chip;
import com.dortevik.mobile.ui.messaging.search.chip.ChipImageSpan;
import com.dortevik.mobile.ui.messaging.search.chip.ChipPopup;
import com.dortevik.mobile.ui.messaging.search.chip.ChipSpannableFactory;
import com.dortevik.mobile.ui.messaging.search.chip.ChipSpannableFactoryImpl;
import com.dortevik.mobile.ui.messaging.search.chip.ChipUtils;
import com.dortevik.mobile.ui.messaging.search.chip.IChipPopupListener;
import com.dortevik.mobile.utilities.SystemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class SearchViewContainer implements ISearchViewContainer, SearchViewListener, CustomSearchView.OnChipClickListener {

    private static final String RESTORED_CHIPS = "restored_contacts_map";
    private static final String RESTORED_TEXT_AFTER_CHIPS = "restored_text_after_chips";
    private static final String RESTORED_SEARCH_VISIBILITY = "restored_search_visibility";

    private SearchViewContainerListener mListener;
    private CustomSearchView mSearchView;
    private ImageButton mInputTypeToggle;
    private ImageButton mAddContactToGroup;
    private Drawable mInputResKeyboard;
    private Drawable mInputResDialpad;
    private Context mContext;
    private ChipSpannableFactory mChipFactory;
    /**
     * Parallel to the chip spans in the text: onChipClicked indexes it by span position, and
     * onChipRemoved drops entries whose number matches a removed span.
     */
    private List<Chip> mChips = new ArrayList<>();
    private ViewGroup mContainer;

    public SearchViewContainer(Context context, ViewGroup container, SearchViewContainerListener listener) {
        mContainer = container;
        mListener = listener;
        mContext = context;
        mChipFactory = new ChipSpannableFactoryImpl(mContext);
        setupViews(context, container);
    }

    private void setupViews(Context context, ViewGroup container) {
        mSearchView = container.findViewById(R.id.remote_number_field);
        // The adapter starts with an empty contact list.
        SuggestionsAdapter adapter = new SuggestionsAdapter(context, new ArrayList<ContactModel>(), this);
        mSearchView.setAdapter(adapter);
        // Suggestion taps go to mSuggestionsClickListener; because replaceText is suppressed in
        // the view, the picked contact's text is never written into the field.
        mSearchView.setOnItemClickListener(mSuggestionsClickListener);
        mSearchView.setChipClickListener(this);
        mSearchView.setInputType(InputType.TYPE_CLASS_TEXT);
        mInputTypeToggle = container.findViewById(R.id.input_type_button);
        mInputResKeyboard = SystemUtils.getColorizedDrawable(context, R.drawable.ic_keyboard_white_24dp, R.color.message_light_grey_color);
        mInputResDialpad = SystemUtils.getColorizedDrawable(context, R.drawable.ic_nav_menu_keypad, R.color.message_light_grey_color);
        mInputTypeToggle.setOnClickListener(mInputTypeClickListener);
        // The view was just set to text input, so passing false keeps text mode and shows the
        // dialpad icon as the alternative.
        updateInputTypeToggle(false);

        mAddContactToGroup = container.findViewById(R.id.add_contact_to_group_button);
        mAddContactToGroup.setImageDrawable(SystemUtils.getColorizedDrawable(context, R.drawable.ic_group_add_white_24_dp, R.color.message_light_grey_color));
        mAddContactToGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onAddPeopleButtonClick();
            }
        });
    }

    @Override
    public void setContactSelectionUI(boolean isContactsCreationMode) {
        boolean hasMaxContacts = mSearchView.isReachedMaxChipCount();
        // The add-to-group button shows only in contact creation mode while the chip cap is not
        // reached; the input toggle shows only outside that mode.
        mAddContactToGroup.setVisibility(hasMaxContacts ? View.GONE : isContactsCreationMode ? View.VISIBLE : View.GONE);
        mInputTypeToggle.setVisibility(isContactsCreationMode ? View.GONE : View.VISIBLE);
    }
    
    private void addChipToView(Chip contact) {
        Spannable chip = mChipFactory.create(contact.getName(), contact.getNumber());
        mSearchView.addChip(chip);
    }

    @Override
    public void addChip(Chip contact) {
        mChips.add(contact);
        addChipToView(contact);
    }

    @Override
    public void addChips(List<Chip> chips) {
        for (Chip next : chips) {
            addChip(next);
        }
    }

    @Override
    public void setMaxContacts(int contactsCount) {
        mSearchView.setMaxChipCount(contactsCount);
    }

    @Override
    public void onChipClicked(View chipsContainer, final CustomSearchView.ChipSpanLocation chipLocation) {
        // The popup gets the chip's number and the field's top padding; showing it is left to the
        // listener.
        int paddingTop = mSearchView.getPaddingTop();

        String number = chipLocation.span.getNumber();
        ChipPopup popup = new ChipPopup(chipsContainer, number, paddingTop, new IChipPopupListener() {
            @Override
            public void onRemoved() {
                Editable text = mSearchView.getText();
                // Deleting the span's text is not flagged as external, so if it leaves fewer chip
                // spans, the watcher removes the matching Chip from mChips and reports it.
                text.delete(text.getSpanStart(chipLocation.span), text.getSpanEnd(chipLocation.span));
            }
        });
        // The index from findChip is used directly on mChips, so the list order must match the
        // span order.
        mListener.onShowPopup(mChips.get(chipLocation.position), popup);
    }

    @Override
    public void onResume() {
        // Removing first keeps repeated resumes from registering the watcher twice, which would
        // make each edit be checked twice.
        mSearchView.removeTextChangedListener(mRemoteNumberTextWatcher);
        mSearchView.addTextChangedListener(mRemoteNumberTextWatcher);
    }

    @Override
    public void clear(boolean clearEntireText) {
        // The flag stops the watcher from treating chips wiped here as user removals, so the
        // listener is not told; mChips is then emptied directly.
        mRemoteNumberTextWatcher.setExternalModification(true);
        if (clearEntireText) {
            mSearchView.getText().clear();
        } else {
            // Only the chips go; the query text after them stays.
            mSearchView.clearChips();
        }
        mRemoteNumberTextWatcher.setExternalModification(false);
        mChips.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putBoolean(RESTORED_SEARCH_VISIBILITY, getVisibility() == View.VISIBLE);
        // The whole Chip list is wrapped with Parceler; the text saved next starts right at the
        // last chip's end, so it includes the space after it.
        state.putParcelable(RESTORED_CHIPS, Parcels.wrap(mChips));
        state.putString(RESTORED_TEXT_AFTER_CHIPS, getTextAfterLastChip());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        updateVisibility(savedInstanceState.getBoolean(RESTORED_SEARCH_VISIBILITY, false));
        // The unwrapped list goes back through restoreChips, which rebuilds both mChips and the
        // spans.
        restoreChips((List<Chip>) Parcels.unwrap(savedInstanceState
                        .getParcelable(RESTORED_CHIPS)),
                savedInstanceState.getString(RESTORED_TEXT_AFTER_CHIPS));
    }

    /**
     * Add chips to SearchView and update query text in case its provided
     *
     * @param chips    list to be added to SearchView
     * @param textInQuery query text which should be added next to chips
     */
    private void restoreChips(List<Chip> chips, String textInQuery) {
        // Starting from an empty field and list keeps restored chips from stacking on chips
        // already present.
        clear(true);
        addChips(chips);
        if (!TextUtils.isEmpty(textInQuery)) {
            Editable editable = getEditable();
            ChipImageSpan lastChip = ChipUtils.getLastChip(editable);
            // Example: a chip saved with text " al" is re-added as the chip plus a space;
            // replacing from the chip end to the end of the text swaps that space for " al",
            // giving the same text as before.
            int spanEnd = lastChip == null ? 0 : editable.getSpanEnd(lastChip);
            editable.replace(spanEnd, editable.length(), textInQuery);
        }
    }

    /**
     * @return query text after last chip
     */
    private String getTextAfterLastChip() {
        Editable editable = mSearchView.getText();
        ChipImageSpan lastChip = ChipUtils.getLastChip(editable);
        // With no chips, the whole text is the query.
        return lastChip == null ? editable.toString() :
                editable.subSequence(editable.getSpanEnd(lastChip), editable.length()).toString();
    }

    @Override
    public void updateVisibility(boolean isContactsCreationMode) {
        // Both the container and the field are toggled, but getVisibility reads only the
        // container.
        mContainer.setVisibility(isContactsCreationMode ? View.VISIBLE : View.GONE);
        mSearchView.setVisibility(isContactsCreationMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getVisibility() {
        return mContainer.getVisibility();
    }

    @Override
    public Editable getEditable() {
        return mSearchView.getText();
    }

    @Override
    public int getCursorPosition() {
        return mSearchView.getSelectionEnd();
    }

    private final View.OnClickListener mInputTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap flips between text and phone input.
            updateInputTypeToggle(true);
        }
    };

    private final AdapterView.OnItemClickListener mSuggestionsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final ContactModel contact = (ContactModel) parent.getItemAtPosition(position);
            // The listener decides whether the picked contact is accepted; only then is the typed
            // query removed from the field.
            if (mListener.onContactSelected(null, contact)) {
                mSearchView.removeTextQuery();
            }
        }
    };

    private void updateInputTypeToggle(boolean toggle) {
        int inputType = mSearchView.getInputType();

        boolean showKeyboard = inputType == InputType.TYPE_CLASS_TEXT;
        // Example: in text mode a tap makes showKeyboard false, which gives phone input and the
        // keyboard icon for switching back.
        if (toggle) showKeyboard = !showKeyboard;

        // The icon changes only when both drawables loaded, but the input type changes either way.
        if (mInputResKeyboard != null && mInputResDialpad != null) {
            Drawable inputRes;
            if (showKeyboard) inputRes = mInputResDialpad;
            else inputRes = mInputResKeyboard;

            mInputTypeToggle.setImageDrawable(inputRes);
        }

        int newInputType;
        if (showKeyboard) newInputType = InputType.TYPE_CLASS_TEXT;
        else newInputType = InputType.TYPE_CLASS_PHONE;
        mSearchView.setInputType(newInputType);

        // The soft keyboard is requested after every switch, including the initial call from
        // setupViews.
        SystemUtils.showKeyboard(mSearchView, mContext);
    }

    /**
     * Registered only in onResume, so chip removals are not tracked before the first resume.
     */
    private final SearchTextWatcher mRemoteNumberTextWatcher = new SearchTextWatcher();

    private class SearchTextWatcher implements TextWatcher {

        /**
         * Set by clear around its own edits so that chip spans removed there are not reported.
         */
        private boolean isExternalModification;
        /**
         * Snapshot of the chip spans taken before each edit and compared in onTextChanged.
         */
        private ChipImageSpan[] chipsBefore;

        void setExternalModification(boolean isExternalModification) {
            this.isExternalModification = isExternalModification;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            chipsBefore = ChipUtils.getChips(mSearchView.getText());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ChipImageSpan[] chips = ChipUtils.getChips(mSearchView.getText());
            // The snapshot is still refreshed during external edits, so the next user edit
            // compares against the current spans.
            if (!isExternalModification) checkChipRemoval(chipsBefore, chips);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * Is used to check changes in the chips amount. In case new array of chips contains less
     * elements, the numbers of the missing chips are passed on to {@link #onChipRemoved(List)}
     *
     * @param oldChips previous array of chips
     * @param newChips new array of chips
     */
    private void checkChipRemoval(ChipImageSpan[] oldChips, ChipImageSpan[] newChips) {
        // Only a drop in count triggers the check, so an edit that removes one chip and adds
        // another in the same change reports nothing. Example: three spans before and two after
        // sends the number of the one that is missing.
        if (newChips.length < oldChips.length) {
            List<String> removedNums = new ArrayList<>();
            for (ChipImageSpan next : oldChips) {
                if (!CollectionUtils.contains(newChips, next)) removedNums.add(next.getNumber());
            }
            if (!removedNums.isEmpty()) onChipRemoved(removedNums);
        }
    }

    /**
     * Use to find a {@link Chip} objects which represent chips with given numbers in parameters.
     * Also when object will be found then it will be removed from the list of {@link Chip}s and will be provided to listener
     *
     * @param removedNumbers list of numbers which should be checked in the list of {@link Chip}s
     */
    private void onChipRemoved(List<String> removedNumbers) {
        List<Chip> removedContacts = new ArrayList<>();
        Iterator<Chip> iterator = mChips.iterator();
        while (iterator.hasNext()) {
            Chip next = iterator.next();
            // Matching is by number, so every Chip sharing a removed number is dropped, not just
            // the first.
            if (removedNumbers.contains(next.getNumber())) {
                iterator.remove();
                removedContacts.add(next);
            }
        }
        // Called whenever some span went missing, even if no Chip matched and the list passed on
        // is empty.
        mListener.onChipsRemoved(removedContacts);
    }
}
