package com.dortevik.mobile.ui.favorites

import com.dortevik.mobile.ui.favorites.FavoritesViewModel.FavoriteVO
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * The favorites in display order and how many of them are selected; a count above zero means the
 * selection mode is on.
 */
data class FavoritesViewState(
    val favorites: List<FavoriteVO>,
    val selectedFavoritesCount: Int
) : ViewState
