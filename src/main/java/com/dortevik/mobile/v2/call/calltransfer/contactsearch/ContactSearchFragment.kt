/*
 * Lets the user search contacts during a call and pick a target for a call transfer or a new call.
 * Most user steps are sent to a ContactSearchViewModel as actions, and the fragment reacts to the
 * ContactSearchState values it emits. The picker type must come in the arguments, which
 * newInstance sets. onCreate reads it, and onCreateView then passes it to initViewModel.
 * onCreateView injects dependencies, registers the state observer and builds the list and search
 * box, then fires an empty search.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.NumberModel
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentContactSearchBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.contacts.viewobjects.SearchResultVO
import com.dortevik.mobile.ui.home.DndViewModel
import com.dortevik.mobile.ui.home.showDndToolbarIfNeeded
import com.dortevik.mobile.utilities.CallHelper
import com.dortevik.mobile.utilities.LocalizationUtils
import com.dortevik.mobile.v2.call.CallActivity
import com.dortevik.mobile.v2.call.calltransfer.PhonePickerDialog
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import javax.inject.Inject

class ContactSearchFragment: BaseFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Assigned in onCreateView rather than onCreate, so it must not be touched before the view is
     * created.
     */
    lateinit var viewModel: ContactSearchViewModel
    private val dndViewModel: DndViewModel by viewModels()

    /**
     * Non-null only from inflation in onCreateView until onDestroyView; the binding getter throws
     * outside that window.
     */
    private var _binding: FragmentContactSearchBinding? = null
    private val binding: FragmentContactSearchBinding
        get() = _binding!!

    private lateinit var pickerType: ContactPickerFragment.ContactPickerType

    private lateinit var emptyView: TextView
    private lateinit var searchResultsView: RecyclerView
    private lateinit var listAdapter: SearchResultsAdapter
    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws IllegalArgumentException when the argument is absent or not a ContactPickerType,
        // so the fragment must be built through newInstance.
        pickerType = arguments?.get(BUNDLE_ARGS_PICKER_TYPE) as? ContactPickerFragment.ContactPickerType?
            ?: throw IllegalArgumentException("${BUNDLE_ARGS_PICKER_TYPE} should be passed")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as CallActivity).callActivityComponent.inject(this)
        // Needs the factory injected on the line above, so injection has to run first.
        viewModel =
            ViewModelProviders.of(this, viewModelFactory)[ContactSearchViewModelImpl::class.java]
        viewModel.initViewModel(pickerType)
        // Registered before the binding and list views exist. LiveData delivers to a
        // view-lifecycle observer only once that lifecycle is started, which is after this method
        // has returned.
        viewModel.contactsListState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ContactSearchState.Contacts -> handleContactsList(state.contacts)
                is ContactSearchState.SelectPhoneNumber -> {
                    // The picked number is wrapped in a one-element list and sent with the same
                    // SelectPnoneNumber action that a row tap uses, keeping the contact name from
                    // the state.
                    PhonePickerDialog.newInstance(state.phones) { number: NumberModel ->
                        viewModel.sendAction(
                            ContactSearchAction.SelectPnoneNumber(
                                listOf(number), state.name
                            )
                        )
                    }.show(parentFragmentManager, null)
                }
                is ContactSearchState.Error -> {
                   Toast.makeText(
                        activity,
                        LocalizationUtils.getLocalizedError(requireContext(), state.error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                is ContactSearchState.ErrorEmptyContact -> {
                    MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog)
                        .setPositiveButton(R.string.Ok) { dialog, _ -> dialog.dismiss() }
                        .setTitle(R.string.CouldNotTransferTheCall)
                        .setMessage(R.string.ThisContactDoesntHaveAnyPhoneNumbers)
                        .show()
                }
                is ContactSearchState.ContactIsInCall -> {
                    // The contact name and the localized text are joined with one space, for
                    // example "Alex" followed by the active-call string.
                    val title = state.name + " " + getString(R.string.IsOnAnActiveCall)
                    MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog)
                        .setPositiveButton(R.string.Transfer) { dialog, _ ->
                            viewModel.sendAction(ContactSearchAction.TransferToNumber(
                                state.phones.first().number
                            ))
                            dialog.dismiss()
                        }
                        .setNegativeButton(R.string.Cancel) { dialog, _ -> dialog.dismiss() }
                        .setTitle(title)
                        .setMessage(getString(R.string.DoYouStillWantToTransfer))
                        .show()
                }
                is ContactSearchState.AddNewCall -> {
                    // Casts the host activity to AppCompatActivity to start a call through
                    // CallHelper.
                    CallHelper.getInstance()
                        .makeCall(activity as AppCompatActivity, state.phone)
                }
                else -> {}
            }
        }
        _binding = FragmentContactSearchBinding.inflate(inflater, container, false)
        emptyView = binding.noResultsView
        searchResultsView = binding.searchResultsView
        searchResultsView.layoutManager = LinearLayoutManager(requireContext())
        // Row taps go to transferToContact with the tapped ContactModel.
        listAdapter = SearchResultsAdapter(::transferToContact)
        searchResultsView.adapter = listAdapter
        binding.fab.apply {
            // The dial-pad button is hidden only for the ToVoicemail picker type; every other type
            // shows it.
            visibility = if (pickerType ==  ContactPickerFragment.ContactPickerType.ToVoicemail) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        binding.fab.setOnClickListener {
            viewModel.sendAction(ContactSearchAction.ShowDialpad)
        }
        binding.toolbar.setNavigationOnClickListener {
            viewModel.sendAction(ContactSearchAction.Close)
        }
        activity?.showDndToolbarIfNeeded(
            viewLifecycleOwner,
            binding.root.findViewById(R.id.dnd_toolbar),
            dndViewModel
        )

        searchView = binding.toolbar.findViewById(R.id.search_view)
        searchView.queryHint = getString(R.string.Search)
        searchView.isIconifiedByDefault = true
        searchView.isIconified = false

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting only drops focus to hide the keyboard, because every text change
                // already triggers a search.
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A null query is sent as an empty string, the same query used for the first load.
                viewModel.sendAction(ContactSearchAction.SearchContacts(newText ?: ""))
                return true
            }
        })

        // Starts with an empty query so the list fills before the user types anything.
        viewModel.sendAction(ContactSearchAction.SearchContacts(""))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter from the RecyclerView before the binding reference is cleared.
        searchResultsView.adapter = null
        _binding = null
    }

    private fun handleContactsList(contacts: List<SearchResultVO>) {
        // With no results, the adapter keeps its previous rows and only the visibility changes.
        // The adapter is updated only when the list is non-empty.
        if (contacts.isEmpty()) {
            searchResultsView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            listAdapter.updateResults(contacts)
            searchResultsView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }

    /**
     * Sends all of the contact's numbers with its name. The view model's reply comes back as one
     * of the states handled in onCreateView.
     */
    private fun transferToContact(contact: ContactModel) {
        viewModel.sendAction(
            ContactSearchAction.SelectPnoneNumber(
            contact.numbers, contact.name
        ))
    }

    companion object {
        private const val BUNDLE_ARGS_PICKER_TYPE = "bundleArgsPickerType"

        const val FRAGMENT_TAG = "ContactSearchFragmentTag"

        @JvmStatic
        fun newInstance(pickerType: ContactPickerFragment.ContactPickerType) =
            ContactSearchFragment().apply {
                arguments = Bundle().apply {
                    // Stores the picker type as a Serializable under the key that onCreate reads
                    // back.
                    putSerializable(BUNDLE_ARGS_PICKER_TYPE, pickerType)
                }
            }
    }
}
