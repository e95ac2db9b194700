/*
 * Shows the extensions passed in through navigation arguments, sorted by name, and sends the one
 * the user taps back to the calling screen as a fragment result under EXTRA_SELECT_CONTACT before
 * navigating up. The title depends on the mode argument, and pull-to-refresh stays disabled
 * because the list comes only from the arguments. An empty extensions array shows the empty view
 * instead of the list.
 */
package com.dortevik.mobile.ui.settings.calling.v2.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutCompanyBinding
import com.dortevik.mobile.ui.BaseFragment

class DestinationContactsFragment : BaseFragment() {

    companion object {
        const val EXTRA_SELECT_CONTACT = "EXTRA_SELECT_CONTACT"
        const val CONTACT_KEY = "CONTACT_KEY"
    }

    private var _binding: LayoutCompanyBinding? = null
    /**
     * Non-null accessor that throws if read before onCreateView sets _binding.
     */
    private val binding get() = _binding!!

    private val args by navArgs<DestinationContactsFragmentArgs>()
    /**
     * Lazy, so args are read on first use, once the fragment's arguments exist; the adapter also
     * receives args.selectedExtension.
     */
    private val contactsAdapter by lazy {
        DestinationContactsAdapter({ extension ->
            // Hand the chosen extension back to the caller and close the screen
            setFragmentResult(EXTRA_SELECT_CONTACT, bundleOf(CONTACT_KEY to extension))
            findNavController().navigateUp()
        }, args.selectedExtension)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LayoutCompanyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.refresh.isEnabled = false

        // Modes other than these two leave the current title unchanged.
        when (args.mode) {
            ContactSelectMode.EXTENSION_MODE -> setTitle(getString(R.string.SelectExtension))
            ContactSelectMode.VOICEMAIL_MODE -> setTitle(getString(R.string.SelectVoicemail))
            else -> Unit
        }

        setupCompanyContactsList()
    }

    private fun setupCompanyContactsList() {
        binding.companyContactsList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            setHasFixedSize(true)
            adapter = contactsAdapter
        }

        val extensions = args.extensions
        binding.also {
            if (extensions.isNotEmpty()) {
                // The array is copied to a list and sorted by name, so names "Zed" and "Amy" show
                // "Amy" first; equal names keep their argument order.
                contactsAdapter.submitList(extensions.toList().sortedBy { extension -> extension.name })
                it.empty.visibility = View.GONE
                it.companyContactsList.visibility = View.VISIBLE
            } else {
                it.empty.visibility = View.VISIBLE
                it.companyContactsList.visibility = View.GONE
            }
        }
    }
}
