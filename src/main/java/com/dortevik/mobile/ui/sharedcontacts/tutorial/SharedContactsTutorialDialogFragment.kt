/*
 * Shows a bottom-sheet tutorial about shared contacts with three step labels on rounded
 * backgrounds and two buttons that close it. The view binding exists only between onCreateView and
 * onDestroyView, so setupStepsLabels and setListeners are called from onViewCreated, where the
 * binding is set. The dialog itself comes from BaseBottomSheetDialog, which is configured as
 * hideable and full screen.
 */
package com.dortevik.mobile.ui.sharedcontacts.tutorial

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.dortevik.mobile.BaseBottomSheetDialog
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.DialogFragmentSharedContactsTutorialBinding

class SharedContactsTutorialDialogFragment : BottomSheetDialogFragment() {

    /**
     * Backing field for the view binding, set in onCreateView and cleared in onDestroyView; the
     * non-null getter throws if it is used outside that window.
     */
    private var _binding: DialogFragmentSharedContactsTutorialBinding? = null
    private val binding: DialogFragmentSharedContactsTutorialBinding
        get() = _binding!!

    companion object {
        /**
         * Public so callers can show and look up the dialog under one fixed fragment tag.
         */
        const val SHARED_CONTACTS_TUTORIAL_FRAGMENT_TAG = "shared_contacts_tutorial_fragment_tag"

        @JvmStatic
        fun newInstance(): SharedContactsTutorialDialogFragment {
            return SharedContactsTutorialDialogFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogFragmentSharedContactsTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BaseBottomSheetDialog(requireContext()).apply {
            isHideable = true
            isFullscreenDialog = true
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupStepsLabels()
        setListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so dropping the binding here stops it from holding on
        // to the destroyed view hierarchy.
        _binding = null
    }

    private fun setupStepsLabels() {
        binding.apply {
            // One shape model is built with every corner rounded by the same dimension resource,
            // and the same model is reused for all three labels.
            val shapeAppearanceModel = ShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(
                    CornerFamily.ROUNDED,
                    resources.getDimension(R.dimen.shared_contacts_tutorial_corners_radius)
                )
                .build()

            val cornerBackground = MaterialShapeDrawable(shapeAppearanceModel)

            // Each step label is given its own drawable instance with the same shape.
            ViewCompat.setBackground(sharedContactsTutorialStep1, cornerBackground)
            // A Drawable keeps a single set of bounds and one callback, so sharing one instance
            // between views could make the labels draw at the wrong size.
            ViewCompat.setBackground(sharedContactsTutorialStep2, MaterialShapeDrawable(shapeAppearanceModel))
            ViewCompat.setBackground(sharedContactsTutorialStep3, MaterialShapeDrawable(shapeAppearanceModel))
        }
    }

    private fun setListeners() {
        binding.apply {
            // Both buttons only dismiss the dialog, and neither stores a result.
            understoodButton.setOnClickListener { dismiss() }
            closeButton.setOnClickListener { dismiss() }
        }
    }
}
