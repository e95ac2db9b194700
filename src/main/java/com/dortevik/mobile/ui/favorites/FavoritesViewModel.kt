/*
 * Keeps a sorted, selectable list of favorite contacts in view state, rebuilt from the
 * interactor's favorites flow, and turns clicks into selection changes or a contact-details
 * effect. Selection lives in the mutable FavoriteVO items plus a counter that must stay in step
 * with them. Deleting stores the selected contacts so rollbackDeletion can add them back.
 */
package com.dortevik.mobile.ui.favorites

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.favorites.domain.FavoritesInteractor
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class FavoritesViewModel : BaseViewModel<FavoritesViewState>() {

    private val interactor = FavoritesInteractor()
    val showUndoViewEvent = SingleLiveEvent<Int>()

    /**
     * Contacts removed by the last deleteFavorites, kept for undo; cleared when a new delete
     * starts and after a restore.
     */
    private val deletedFavorites = HashSet<Contact>()

    private var favorites: List<FavoriteVO> = emptyList()
    private var selectedFavoritesCount: Int = 0
    private var isEnabledLongClick: Boolean = true

    fun isFavouriteListNotEmpty() = interactor.favoritesFlow.value.isNotEmpty()

    init {
        setViewState(FavoritesViewState(favorites, selectedFavoritesCount))
        subscribeOnFavoritesFlow()
    }

    private fun subscribeOnFavoritesFlow() {
        viewModelScope.launch {
            interactor.favoritesFlow.collect { contacts ->
                handleFavorites(contacts)
            }
        }
    }

    internal fun handleFavorites(contacts: List<Contact>) {
        // Every emission starts all items unselected and resets the counter, so any selection is
        // dropped whenever the flow emits.
        favorites = contacts.sorted().map { FavoriteVO(it, false) }
        selectedFavoritesCount = 0
        setViewState(FavoritesViewState(favorites, selectedFavoritesCount))
    }

    fun addToFavorites(contact: Contact) {
        viewModelScope.launch {
            interactor.addToFavorites(contact)
        }
    }

    fun rollbackDeletion() {
        if (deletedFavorites.isNotEmpty()) {
            viewModelScope.launch {
                interactor.addToFavorites(deletedFavorites)
                // Cleared only after the add finishes; long click is re-enabled at once, without
                // waiting for it.
                deletedFavorites.clear()
            }
            enableLongClick(true)
        }
    }

    fun onFavoriteLongClick(favoriteVO: FavoriteVO) {
        if (isEnabledLongClick) {
            selectFavorite(favoriteVO)
        }
    }

    fun onFavoriteClick(favoriteVO: FavoriteVO) {
        // While anything is selected, a click toggles selection instead of opening details; with
        // one selected, clicking another makes the count 2.
        if (selectedFavoritesCount > 0) {
            selectFavorite(favoriteVO)
        } else {
            setViewEffect(FavoritesViewEffect.ShowContactDetailsEffect(favoriteVO.contact))
        }
    }

    private fun selectFavorite(favoriteVO: FavoriteVO) {
        favoriteVO.isSelected = !favoriteVO.isSelected
        if (favoriteVO.isSelected) {
            selectedFavoritesCount++
        } else {
            selectedFavoritesCount--
        }
        // Only the count changes here; the list holds the same item objects, which were toggled in
        // place.
        setViewState(getViewState().copy(selectedFavoritesCount = selectedFavoritesCount))
    }

    fun deleteFavorites() {
        deletedFavorites.clear()
        // With 3 selected, the counter drops to 0; no view state is set here, so the new list
        // comes from the flow.
        favorites.forEach { favoriteVO ->
            if (favoriteVO.isSelected) {
                deletedFavorites.add(favoriteVO.contact)
                favoriteVO.isSelected = false
                selectedFavoritesCount--
            }
        }
        if (deletedFavorites.isNotEmpty()) {
            viewModelScope.launch {
                interactor.removeFavorites(deletedFavorites)
                // The size goes to the undo prompt once removeFavorites returns.
                showUndoViewEvent.value = deletedFavorites.size
            }
        }
    }

    fun resetSelection(userChoice: Boolean) {
        if (userChoice) {
            favorites.forEach { favoriteVO ->
                favoriteVO.isSelected = false
            }
            selectedFavoritesCount = 0
            setViewState(FavoritesViewState(favorites, selectedFavoritesCount))
        }
    }

    fun recoverSelection() {
        if (selectedFavoritesCount > 0) {
            setViewState(FavoritesViewState(favorites, selectedFavoritesCount))
        }
    }

    fun enableLongClick(isEnabled: Boolean) {
        isEnabledLongClick = isEnabled
    }

    /**
     * Because isSelected is part of equals, toggling it changes how the item compares.
     */
    data class FavoriteVO(val contact: Contact, var isSelected: Boolean = false)

    sealed class FavoritesViewEffect : Effect {
        class ShowContactDetailsEffect(val contact: Contact) : FavoritesViewEffect()
    }
}
