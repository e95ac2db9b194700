/*
 * Hosts the combined contacts screen: a tabbed pager of contact lists and a floating button that
 * opens an add menu. The base class drives the pager through getViewPager, getTabLayout and
 * fillTabs, while this class picks the opening page and reacts to page changes. Undo events from
 * the activity-scoped FavoritesViewModel raise a timed snackbar that turns long clicks off until
 * it finishes or the page changes.
 */
package com.dortevik.mobile.ui.contacts

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentUnitedContactsBinding
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.favorites.FavoritesViewModel
import com.dortevik.mobile.ui.sharedcontacts.viewmodel.SharedContactsListViewModel
import com.dortevik.mobile.ui.views.MenuPopupWindow
import com.dortevik.mobile.ui.views.common.CustomSnackbar
import com.dortevik.mobile.utilities.toPx

class UnitedContactsFragment : AbstractMultiContactsFragment() {

    /**
     * Activity scope shares these view model instances with other fragments of the same activity.
     */
    private val favoritesViewModel by activityViewModels<FavoritesViewModel>()
    private val sharedContactsViewModel by activityViewModels<SharedContactsListViewModel>()

    private var _binding: FragmentUnitedContactsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding: FragmentUnitedContactsBinding get() = _binding!!
    private var menuPopupWindow: MenuPopupWindow? = null
    private var snackBar: CustomSnackbar? = null

    override fun getViewPager(): ViewPager2 = binding.contacts.viewpager

    override fun getTabLayout(): TabLayout = binding.contacts.tabs

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentUnitedContactsBinding.inflate(inflater, container, false).apply {
            contacts.tabs.visibility = View.VISIBLE
        }
        return binding.root
    }

    private fun setPrimaryPage() {
        // Opens on favorites at index 0 when there are any. Otherwise it opens index 1, which
        // fillTabs makes Company normally, or Personal when isRegus is true.
        val tabPosition = if (favoritesViewModel.isFavouriteListNotEmpty()) TAB_FAVORITES else 1
        getViewPager().setCurrentItem(tabPosition, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Anchoring to the fab makes the snackbar appear above the button instead of covering it.
        snackBar = CustomSnackbar(view, Snackbar.LENGTH_SHORT).also {
            it.snackbar?.anchorView = binding.fab
        }
        initFab()

        favoritesViewModel.showUndoViewEvent.observe(viewLifecycleOwner) { showUndoSnackBar(it) }
    }

    override fun fillTabs(isRegus: Boolean, isSharedContactsAvailable: Boolean): MutableList<ContactsTab> {
        val tabs = mutableListOf<ContactsTab>()

        // Insertion order fixes the tab positions: Favorites, then Company and Shared unless
        // isRegus, then Personal. With isRegus false and shared contacts available this gives four
        // tabs; with isRegus true it gives two.
        tabs.add(ContactsTab.FavoritesTab(isSharedContactsAvailable))
        if (!isRegus) {
            tabs.add(ContactsTab.CompanyTab())
            if (isSharedContactsAvailable) {
                tabs.add(ContactsTab.SharedTab())
            }
        }
        tabs.add(ContactsTab.PersonalTab())

        return tabs
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Picks the opening page only on a fresh start, so a recreated screen keeps the page
        // restored from saved state.
        if (savedInstanceState == null) setPrimaryPage()
    }

    private fun initFab() {
        binding.fab.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                binding.fab.context,
                R.color.fab_color
            )
        )
        binding.fab.setImageResource(R.drawable.ic_fab_plus)
        binding.fab.setOnClickListener {
            // Rotates the button first, then shows the menu from the animation's end action.
            animateFab(isClosed = false) {
                showFabPopupWindow()
            }
        }
    }

    override fun onPageSelected() {
        snackBar?.dismiss()
        // Changing page drops any pending undo snackbar, so long clicks are turned back on here
        // directly.
        favoritesViewModel.enableLongClick(true)
        super.onPageSelected()
    }

    internal fun showFabPopupWindow() {
        // Dismissing first keeps at most one popup attached to the button.
        if (menuPopupWindow?.isShowing == true) {
            menuPopupWindow?.dismiss()
        }
        val offsetsConstraints = MenuPopupWindow.OffsetsConstraints(
            offsetLeftByWindowWidth = true,
            offsetUpByWindowHeight = true,
            offsetVertical = (-72f).toPx(),
            gravity = Gravity.END,
        )
        menuPopupWindow = MenuPopupWindow.Builder(binding.fab, offsetsConstraints)
            .addItem(titleId = R.string.AddPersonalContact, icon = R.drawable.ic_menu_add_personal_contact) {
                addToPersonalContact()
            }
            .addItem(titleId = R.string.AddToFavorites, icon = R.drawable.ic_menu_add_favorites) {
                addToFavorite()
            }
            .apply {
                // The shared entry appears only while the shared view model allows adding.
                if (sharedContactsViewModel.isAddingSharedContactsEnabled()) {
                    addItem(titleId = R.string.AddToShared, icon = R.drawable.ic_menu_add_shared) {
                        addToShared()
                    }
                }
            }
            .setOnDismissListener { animateFab(true) }
            .build()
            .also {
                it.show()
            }
    }

    private fun animateFab(isClosed: Boolean, endAction: (() -> Unit)? = null) {
        // Opening rotates by +90 degrees and ends on the cross icon; closing rotates by -90 and
        // ends on the plus icon. Rotation is reset to 0 afterwards so the swapped icon stands
        // upright.
        binding.fab.animate().rotationBy(if (isClosed) -90f else 90f).withEndAction {
            binding.fab.rotation = 0f
            updateFabIcon(isClosed)
            endAction?.invoke()
        }
    }

    private fun updateFabIcon(isOpened: Boolean) {
        binding.fab.setImageResource(if (isOpened) R.drawable.ic_fab_plus else R.drawable.ic_fab_cross)
    }

    override fun onDestroyView() {
        // The popup and the animation are stopped before the binding is cleared. A cancelled
        // animation skips its end action, which would otherwise touch the cleared binding.
        menuPopupWindow?.dismiss()
        menuPopupWindow = null
        binding.fab.animate().cancel()
        getViewPager().adapter = null
        _binding = null
        super.onDestroyView()
    }

    private fun addToPersonalContact() {
        ContactUtils.addToContacts(
            (requireActivity() as BaseActivity).permissionsChecker,
            requireActivity(),
            null,
            getString(R.string.ErrorNoContactsApp)
        )
    }

    private fun addToFavorite() {
        val intent = Intent(requireActivity(), SelectContactsActivity::class.java)
        // The picked contact comes back in onActivityResult under PICK_CONTACT.
        intent.putExtra("contact_mode_id_extra", SelectContactsActivity.ContactMode.FAVOURITES.name)
        startActivityForResult(intent, PICK_CONTACT)
    }

    private fun addToShared() {
        sharedContactsViewModel.addToSharedContactsClicked()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            // A result without a contact extra is ignored.
            data?.getParcelableExtra<Contact>("contact_extra")?.let {
                favoritesViewModel.addToFavorites(it)
            }
        }
    }

    private fun showUndoSnackBar(count: Int) {
        // Count 1 and count 3 pick different plural forms, and each form is filled with the
        // number.
        val message = resources.getQuantityString(R.plurals.deleted_items, count, count)
        snackBar?.setText(message)
        snackBar?.setButtonTimer(
            clickListener = { favoritesViewModel.rollbackDeletion() },
            finishListener = { favoritesViewModel.enableLongClick(true) }
        )
        snackBar?.showStartTimer()
        // Long clicks stay off while undo is offered; finishListener or onPageSelected turns them
        // back on.
        favoritesViewModel.enableLongClick(false)
    }

    companion object {
        private const val PICK_CONTACT = 1

        private const val TAB_FAVORITES = 0
    }
}
