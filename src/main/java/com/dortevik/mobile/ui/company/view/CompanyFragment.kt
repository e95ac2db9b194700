/*
 * Shows the company's contacts in a swipe-to-refresh list that is driven by the state LiveData of
 * CompanyContactsViewModel. onViewCreated passes two optional arguments to the view model. It then
 * wires up the list, the refresh listener, the state observer and the error observer. Tapping a
 * contact posts a fragment result that carries that contact. The binding is valid only between
 * onCreateView and onDestroyView, and every observer is tied to the view lifecycle so none of them
 * touches a cleared binding.
 */
package com.dortevik.mobile.ui.company.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.events.WebRequestConnErrEvent
import com.dortevik.android.asl.utils.NetworkError
import com.dortevik.mobile.databinding.LayoutCompanyBinding
import com.dortevik.mobile.ui.AbsActivity
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.company.viewmodel.CompanyContactsState
import com.dortevik.mobile.ui.company.viewmodel.CompanyContactsViewModel

class CompanyFragment : BaseFragment() {
    companion object {
        /**
         * These are Bundle keys read from the fragment arguments in onViewCreated.
         */
        const val SHOW_ONLY_USERS = "show_only_users"
        const val CALLER_EXT = "caller_ext"
    }

    private var _binding: LayoutCompanyBinding? = null
    /**
     * Throws if it is read before onCreateView or after onDestroyView, because _binding is null
     * outside that window.
     */
    private val binding get() = _binding!!
    private val viewModel by viewModels<CompanyContactsViewModel>()

    /**
     * Built lazily once per fragment instance, so the same adapter is reused when the view is
     * destroyed and recreated.
     */
    private val contactsAdapter: CompanyContactsAdapter by lazy {
        CompanyContactsAdapter { model ->
            // Handle contact selection
            val bundle = Bundle().apply {
                putParcelable("contact_extra", model.extensionContact)
            }
            // The result goes to the activity's fragment manager, so only a listener registered
            // there for this key receives the selected contact.
            requireActivity().supportFragmentManager.setFragmentResult(
                "nav_on_contact_selected",
                bundle,
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LayoutCompanyBinding.inflate(inflater, container, false)
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without an arguments bundle both values reach setup as null rather than false or a
        // default extension.
        viewModel.setup(
            arguments?.getBoolean(SHOW_ONLY_USERS, false),
            arguments?.getString(CALLER_EXT)
        )

        setupCompanyContactsList()
        setListeners()
        observeCompanyContactsState()
        observeEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the destroyed view hierarchy is not retained while the
        // fragment itself lives on.
        _binding = null
    }

    private fun setupCompanyContactsList() {
        binding.companyContactsList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            setHasFixedSize(true)
            adapter = contactsAdapter
        }
    }

    private fun setListeners() {
        binding.refresh.setOnRefreshListener {
            viewModel.refresh()
        }
    }

    private fun observeCompanyContactsState() {
        // Each state sets the spinner, the empty image and the list visibility together. For
        // example, Loading with zero cached contacts hides both the image and the list, so only
        // the spinner shows.
        viewModel.companyContactsState.observe(viewLifecycleOwner) { state ->
            with(binding) {
                val empty: ImageView = empty
                val companyContactsList: RecyclerView = companyContactsList

                when (state) {
                    is CompanyContactsState.NotInitialized -> {
                        refresh.isRefreshing = false
                        empty.visibility = View.VISIBLE
                        companyContactsList.visibility = View.GONE
                    }
                    is CompanyContactsState.Loading -> {
                        refresh.isRefreshing = true
                        empty.visibility = View.GONE

                        // Show cached data while loading
                        if (state.cachedContacts.isEmpty()) {
                            companyContactsList.visibility = View.GONE
                        } else {
                            companyContactsList.visibility = View.VISIBLE
                            contactsAdapter.updateContacts(state.cachedContacts)
                        }
                    }
                    is CompanyContactsState.Loaded -> {
                        refresh.isRefreshing = false
                        empty.visibility = View.GONE
                        companyContactsList.visibility = View.VISIBLE

                        // Update adapter with data
                        contactsAdapter.updateContacts(state.contacts)
                    }
                    is CompanyContactsState.Empty -> {
                        refresh.isRefreshing = false
                        empty.visibility = View.VISIBLE
                        companyContactsList.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun observeEvents() {
        // Observe error events
        viewModel.error.observe(viewLifecycleOwner) {
            // Every error emission shows the same connection error, whatever value it carries.
            showConnectionErrorMessage()
        }
    }

    /**
     * Requires the host activity to be an AbsActivity, otherwise the cast throws.
     */
    private fun showConnectionErrorMessage() {
        (activity as AbsActivity).onWebRequestConnErrEvent(
            WebRequestConnErrEvent(NetworkError.UNABLE_CONNECTION_ERROR))
    }
}
