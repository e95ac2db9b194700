/*
 * Hosts the favorites grid and the action mode used while favorites are selected. Listeners built
 * in onViewCreated forward clicks to an activity-scoped FavoritesViewModel. Each observed view
 * state refills the adapter and, based on the selected count, starts, retitles or finishes the
 * action mode, while view effects open contact details. mActionMode is set by onCreateActionMode
 * and cleared by stopActionMode or onDestroyActionMode. onPause ends the mode, and onResume asks
 * the view model to recover the selection.
 */
package com.dortevik.mobile.ui.favorites

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentFavoritesBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.favorites.FavoritesViewModel.FavoriteVO
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity

class FavoritesFragment : BaseFragment(), ActionMode.Callback {
    private var _favoritesBinding: FragmentFavoritesBinding? = null
    /**
     * Non-null accessor that is valid only between onCreateView and onDestroyView; reading it
     * outside that window throws.
     */
    private val favoritesBinding get() = _favoritesBinding!!

    private lateinit var favoritesAdapter: FavoritesAdapter
    /**
     * Scoped to the activity, so the same view model instance survives this fragment's view being
     * recreated.
     */
    private val favoritesViewModel: FavoritesViewModel by activityViewModels()

    private var mActionMode: ActionMode? = null

    companion object {
        private const val GRID_COLUMNS = 3
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _favoritesBinding = FragmentFavoritesBinding.inflate(inflater, container, false)
        return favoritesBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val favClickListener: (FavoriteVO) -> Unit = {
            favoritesViewModel.onFavoriteClick(it)
        }
        val favLongClickListener: (FavoriteVO) -> Unit = {
            favoritesViewModel.onFavoriteLongClick(it)
        }
        favoritesAdapter = FavoritesAdapter(
            favoriteClickListener = favClickListener,
            favoriteLongClickListener = favLongClickListener
        )

        favoritesBinding.favoritesRecyclerView.adapter = favoritesAdapter
        favoritesBinding.favoritesRecyclerView.layoutManager = GridLayoutManager(requireContext(), GRID_COLUMNS)

        favoritesViewModel.viewStates().observe(viewLifecycleOwner) { vs ->
            render(vs)
        }
        favoritesViewModel.viewEffects().observe(viewLifecycleOwner) { ve ->
            renderViewEffects(ve as FavoritesViewModel.FavoritesViewEffect)
        }
    }

    override fun onPause() {
        super.onPause()
        stopActionMode()
        // Finishing the mode triggers onDestroyActionMode, which resets the selection; long clicks
        // are then re-enabled in the view model.
        favoritesViewModel.enableLongClick(true)
    }

    override fun onResume() {
        super.onResume()
        favoritesViewModel.recoverSelection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _favoritesBinding = null
    }

    private fun onContactSelected(contact: Contact) {
        requireContext().let {
            startActivity(ContactDetailsActivity.newIntent(it, contact))
        }
    }

    private fun stopActionMode() {
        mActionMode?.finish()
        mActionMode = null
    }

    private fun startActionMode(selectedFavoritesCount: Int) {
        // Starts a mode only when none exists; the framework calls onCreateActionMode during this
        // call, which stores the mode so the title line applies to it. Example: a state with 2
        // selected favorites sets the title to "2".
        if (mActionMode == null) requireActivity().startActionMode(this)
        mActionMode?.title = selectedFavoritesCount.toString()
    }

    private fun renderActiveMode(selectedFavoritesCount: Int) {
        // A count of zero closes the mode, and any positive count opens or retitles it.
        if (selectedFavoritesCount > 0) {
            startActionMode(selectedFavoritesCount)
        } else {
            stopActionMode()
        }
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mActionMode = mode
        requireActivity().menuInflater.inflate(R.menu.menu_favorites, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false tells the framework the menu was not changed.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {
                favoritesViewModel.deleteFavorites()
            }
        }
        // Every item click is reported as handled, including ids other than delete.
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // Passes isResumed so the view model can tell a mode ended while the fragment is resumed
        // from one ended during onPause.
        favoritesViewModel.resetSelection(isResumed)
        mActionMode = null
    }

    private fun render(viewState: FavoritesViewState) {
        renderFavorites(viewState.favorites)
        renderActiveMode(viewState.selectedFavoritesCount)
    }

    private fun renderFavorites(favorites: Collection<FavoriteVO>) {
        favoritesAdapter.setFavorites(favorites)
        // The empty placeholder shows only when the list has no favorites.
        favoritesBinding.favoritesEmptyView.visibility = if (favorites.isNotEmpty()) View.GONE else View.VISIBLE
    }

    private fun renderViewEffects(viewEffect: FavoritesViewModel.FavoritesViewEffect) {
        when (viewEffect) {
            is FavoritesViewModel.FavoritesViewEffect.ShowContactDetailsEffect -> {
                onContactSelected(viewEffect.contact)
            }
        }
    }
}
