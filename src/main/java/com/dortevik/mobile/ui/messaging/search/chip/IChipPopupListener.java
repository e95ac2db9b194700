package com.dortevik.mobile.ui.messaging.search.chip;

/**
 * <p>
 * Listener interface to listens chip popup events.
 * </p>
 */
public interface IChipPopupListener {
    /**
     * Called after the popup has closed because the remove icon was tapped.
     */
    void onRemoved();
}
