/*
 * Defines how a host drives a chip-based contact search field: adding chips, capping their number,
 * clearing, saving and restoring state, re-arming on resume, and the visibility controls it
 * inherits.
 */
package com.dortevik.mobile.ui.messaging.search;

import android.os.Bundle;

import com.dortevik.mobile.ui.messaging.search.chip.Chip;

import java.util.List;

public interface ISearchViewContainer extends CustomizableSearchView {

    void addChip(Chip contact);

    void setMaxContacts(int contactsCount);

    void onResume();

    void clear(boolean shouldClearText);

    void onSaveInstanceState(Bundle state);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void addChips(List<Chip> chips);

    int getVisibility();
}
