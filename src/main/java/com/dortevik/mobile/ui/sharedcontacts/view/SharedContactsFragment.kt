/*
 * Shows the shared contacts list, forwards user actions to an activity-scoped view model and
 * renders what that view model sends back. Refresh, the how-to button and row taps become view
 * model calls. Observed view states set the spinner, placeholder, button and list. One-off effects
 * open dialogs, launch the add-number activity or report an error. Results come back by two
 * routes: the added number through an activity result launcher, and the dialog's confirmation
 * through a fragment result on the activity's fragment manager.
 */
package com.dortevik.mobile.ui.sharedcontacts.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.android.asl.events.WebRequestConnErrEvent
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.NetworkError
import com.dortevik.mobile.databinding.FragmentSharedContactsBinding
import com.dortevik.mobile.ui.AbsActivity
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.sharedcontacts.tutorial.SharedContactsTutorialDialogFragment
import com.dortevik.mobile.ui.sharedcontacts.viewmodel.SharedContactsListViewEffect
import com.dortevik.mobile.ui.sharedcontacts.viewmodel.SharedContactsListViewModel
import com.dortevik.mobile.ui.sharedcontacts.viewmodel.SharedContactsListViewState
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.view.AddToSharedContactsActivity
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewMode
import com.dortevik.mobile.v2.sharedcontacts.confirmation.ConfirmAddToSharedContactsDialog
import com.dortevik.mobile.v2.sharedcontacts.confirmation.SharedContactsDialogViewMode

class SharedContactsFragment : BaseFragment() {
    /**
     * Scoped to the host activity, so the list state outlives this fragment's view and can be
     * shared with other fragments of the same activity.
     */
    private val viewModel: SharedContactsListViewModel by activityViewModels()
    private var _binding: FragmentSharedContactsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Created once per fragment instance and reused across view recreations; each tapped row goes
     * to contactSelected.
     */
    private val contactsAdapter by lazy { SharedContactsAdapter { contact -> viewModel.contactSelected(contact) } }
    /**
     * Registered in a field initializer so it happens during construction, before the fragment is
     * started, as the Activity Result API requires.
     */
    private val startAddToSharedContactsActivityResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled result, missing data or a missing number extra is ignored, so the
                // view model only hears about numbers that were actually returned.
                result.data?.also { data ->
                    data.getStringExtra("extra_result_added_number")
                        ?.let { viewModel.numberAddedToSharedContacts(it) }
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = FragmentSharedContactsBinding.inflate(inflater, container, false)
        .apply { _binding = this }
        .root

    /**
     * Views and listeners are set up before observation starts, so any state that is delivered
     * renders into a list that already has its adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupContactsList()
        setListeners()
        setupAddToSharedContactsConfirmationListener()
        observeViewState()
        observeViewEffects()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view hierarchy reference so the destroyed views are not retained; binding now
        // throws until the next onCreateView.
        _binding = null
    }

    private fun setupContactsList() {
        with(binding.sharedContactsList) {
            layoutManager = LinearLayoutManager(requireContext())
            // Content changes do not resize the RecyclerView itself, which lets it skip layout
            // passes on updates.
            setHasFixedSize(true)
            adapter = contactsAdapter
        }
    }

    private fun setListeners() {
        binding.refresh.setOnRefreshListener { viewModel.refresh() }
        binding.howToAddButton.setOnClickListener { viewModel.howToAddContact() }
    }

    private fun observeViewState() {
        // Tied to the view lifecycle, so states stop arriving once the view is destroyed and
        // resume for a recreated view.
        viewModel.viewStates().observe(viewLifecycleOwner, ::render)
    }

    private fun observeViewEffects() {
        // The cast throws if the view model ever emits an effect of another type.
        viewModel.viewEffects().observe(viewLifecycleOwner) { viewEffect ->
            renderEffects(viewEffect as SharedContactsListViewEffect)
        }
    }

    /**
     * Loading and Loaded leave howToAddButton unchanged. For example, Empty with howToAddVisible
     * true followed by Loading keeps the button visible.
     */
    private fun render(viewState: SharedContactsListViewState) {
        with(binding) {
            when (viewState) {
                is SharedContactsListViewState.NotInitialized -> {
                    refresh.isRefreshing = false
                    emptyPlaceholder.visibility = View.VISIBLE
                    howToAddButton.visibility = View.GONE
                    sharedContactsList.visibility = View.GONE
                }

                is SharedContactsListViewState.Loading -> {
                    refresh.isRefreshing = true
                    emptyPlaceholder.visibility = View.GONE
                    // A refresh with cached rows keeps them on screen under the spinner. With no
                    // cache, both the list and the placeholder are hidden and only the spinner
                    // shows.
                    with(viewState.cachedContacts) {
                        if (isEmpty()) {
                            sharedContactsList.visibility = View.GONE
                        } else {
                            sharedContactsList.visibility = View.VISIBLE
                            contactsAdapter.updateContacts(this)
                        }
                    }
                }

                is SharedContactsListViewState.Loaded -> {
                    refresh.isRefreshing = false
                    emptyPlaceholder.visibility = View.GONE
                    sharedContactsList.visibility = View.VISIBLE
                    contactsAdapter.updateContacts(viewState.contacts)
                }

                is SharedContactsListViewState.Empty -> {
                    refresh.isRefreshing = false
                    emptyPlaceholder.visibility = View.VISIBLE
                    howToAddButton.visibility = if (viewState.howToAddVisible) View.VISIBLE else View.GONE
                    sharedContactsList.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Used as an expression with no else branch, so the compiler requires every effect type to be
     * handled here.
     */
    private fun renderEffects(effect: SharedContactsListViewEffect) = when (effect) {
        SharedContactsListViewEffect.ShowAddContactsInstructionsViewEffect -> navigateToSharedContactsTutorial()
        SharedContactsListViewEffect.ShowErrorViewEffect -> showConnectionErrorMessage()
        is SharedContactsListViewEffect.ShowContactDetailsViewEffect -> navigateToContactDetails(effect.contact)
        SharedContactsListViewEffect.ShowAddToSharedContactsViewEffect -> showAddToSharedContacts()
        SharedContactsListViewEffect.ShowAddToSharedContactsConfirmationViewEffect -> showSharedContactsConfirmation()
        is SharedContactsListViewEffect.ShowAddToSharedContactsSucceededViewEffect -> showSharedContactAddedDialog(effect.number)
    }

    /**
     * Reuses the host activity's connection-error handling; this only works if the host is an
     * AbsActivity.
     */
    private fun showConnectionErrorMessage() {
        (activity as AbsActivity).onWebRequestConnErrEvent(WebRequestConnErrEvent(NetworkError.UNABLE_CONNECTION_ERROR))
    }

    /**
     * Uses the same tag as the success dialog, so both are registered under one name in the
     * activity's fragment manager.
     */
    private fun showSharedContactsConfirmation() {
        ConfirmAddToSharedContactsDialog.newInstance(SharedContactsDialogViewMode.CONFIRMATION)
            .show(requireActivity().supportFragmentManager, "add_to_shared_contacts_fragment_tag")
    }

    private fun showSharedContactAddedDialog(number: String) {
        ConfirmAddToSharedContactsDialog.newInstance(SharedContactsDialogViewMode.SUCCEEDED, number)
            .show(requireActivity().supportFragmentManager, "add_to_shared_contacts_fragment_tag")
    }

    private fun showAddToSharedContacts() {
        startAddToSharedContactsActivityResult.launch(
            AddToSharedContactsActivity.newIntent(
                requireActivity(),
                AddToSharedContactsViewMode.ENTER_NUMBER
            )
        )
    }

    // The confirmation dialog reports its result through the activity's fragment manager.
    private fun setupAddToSharedContactsConfirmationListener() {
        // The key and boolean must match what the dialog sets. Because the listener is bound to
        // viewLifecycleOwner, it is removed when the view is destroyed. An absent or false flag
        // does nothing.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            "extra_add_to_shared_contacts_confirmed_key",
            viewLifecycleOwner
        ) { _, bundle ->
            if (bundle.getBoolean("extra_add_to_shared_contacts_confirmed_bundle", false)) {
                viewModel.addToSharedContactsConfirmed()
            }
        }
    }

    /**
     * Does not navigate itself; it posts the contact under "nav_on_contact_selected" for whatever
     * listener the activity's fragment manager holds.
     */
    private fun navigateToContactDetails(contact: Contact) {
        val fragmentManager = requireActivity().supportFragmentManager
        val bundle = Bundle().apply { putParcelable("contact_extra", contact) }
        fragmentManager.setFragmentResult("nav_on_contact_selected", bundle)
    }

    /**
     * Shown on the activity's fragment manager, so the dialog is not owned by this fragment.
     */
    private fun navigateToSharedContactsTutorial() {
        SharedContactsTutorialDialogFragment.newInstance().apply {
            show(requireActivity().supportFragmentManager, "shared_contacts_tutorial_fragment_tag")
        }
    }
}
