/*
 * Shows a single-choice list passed in through fragment arguments and returns the chosen key to
 * the previous screen. The parcelable under list_for_selection_data supplies keys, display values,
 * optional summaries, the preselected key and the title, and onViewCreated hands these to
 * RadioSelectionAdapter. A row tap calls navigateToBaseScreen, which posts a fragment result and
 * then navigates up, so the caller must listen under EXTRA_RADIO_GROUP_SELECTED_KEY.
 */
package com.dortevik.mobile.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.mobile.databinding.FragmentRadioGroupPreferencesBinding
import com.dortevik.mobile.ui.BaseFragment

class RadioGroupPreferenceFragment : BaseFragment() {

    private var _binding: FragmentRadioGroupPreferencesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; using it outside that window throws.
     */
    private val binding get() = _binding!!

    private var listForSelectionData: ListForSelectionData? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentRadioGroupPreferencesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        listForSelectionData = arguments?.getParcelable("list_for_selection_data")
        // Without arguments the list stays empty and the title is left unchanged.
        listForSelectionData?.let { data ->
            binding.recycler.adapter = RadioSelectionAdapter(
                clickListener = ::navigateToBaseScreen,
                keyItems = data.keys,
                summaryItems = data.summary,
                valueItems = data.values,
                defaultSelectedKey = data.preselectedKey,
            )
            setTitle(data.screenTitle)
        }
    }

    private fun navigateToBaseScreen(selectedKey: String) {
        // Set before navigateUp so the result is already stored when the previous screen comes
        // back.
        this.setFragmentResult(
            EXTRA_RADIO_GROUP_SELECTED_KEY,
            bundleOf(BUNDLE_SELECTED_KEY to selectedKey)
        )
        findNavController().navigateUp()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    companion object {
        const val EXTRA_RADIO_GROUP_SELECTED_KEY = "EXTRA_RADIO_GROUP_SELECTED_KEY"
        const val BUNDLE_SELECTED_KEY = "BUNDLE_SELECTED_KEY"
    }
}
