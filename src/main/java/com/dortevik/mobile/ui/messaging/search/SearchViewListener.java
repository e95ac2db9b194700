package com.dortevik.mobile.ui.messaging.search;

import android.text.Editable;

/**
 * Passed to SuggestionsAdapter to give it the field's current text and cursor position.
 */
interface SearchViewListener {
    /**
     * Use to provide editable object inside of the SearchView
     *
     * @return editable object from the SearchView
     */
    Editable getEditable();

    /**
     * Use to get current cursor position
     *
     * @return integer value which represents cursor position in the SearchView
     */
    int getCursorPosition();
}
