/*
 * Callbacks from the search chip container: removed chips, the add-people button and a chip popup
 * request, on top of contact selection.
 */
package com.dortevik.mobile.ui.messaging;

import com.dortevik.mobile.ui.messaging.search.chip.Chip;
import com.dortevik.mobile.ui.messaging.search.chip.ChipPopup;

import java.util.List;

public interface SearchViewContainerListener extends ContactSelectListener {

	void onChipsRemoved(List<Chip> chips);

	void onAddPeopleButtonClick();

	void onShowPopup(Chip chip, ChipPopup chipPopup);
}
