package com.dortevik.mobile.ui.messaging.search;

/**
 * Visibility controls for the search view used while choosing contacts.
 */
public interface CustomizableSearchView {

    /**
     * Function is used to update search view in case contacts was chosen or not
     *
     * @param showAddContactButton visible state of "add to group" button
     */
    void setContactSelectionUI(boolean showAddContactButton);

    /**
     * Use to show/hide entire search view
     *
     * @param visible whether the search view should be shown
     */
    void updateVisibility(boolean visible);
}
