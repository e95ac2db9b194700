/*
 * Builds the bottom sheet in code and leaves the review logic to InternalReviewViewModel. The
 * rating bar writes the user's choice into the view model, and the two buttons call submitReview
 * or closeReview. The sheet dismisses itself when dismissEvent fires. isClosedByAction ties these
 * paths together, so a cancel that follows a button press does not report a close as well.
 */
package com.dortevik.mobile.ui.appreview.internal

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner
import com.dortevik.mobile.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

/**
 * The in-app review: the user rates the app with one to five stars, or dismisses it. Used when the
 * store review cannot be opened.
 */
class InternalReviewFragment : BottomSheetDialogFragment() {

    private val ownerDelegate: Lazy<ViewModelStoreOwner> = lazy { this }

    /**
     * The view model is scoped to this fragment, because ownerDelegate yields the fragment itself.
     * The rating therefore survives a recreated view.
     */
    private val viewModel: InternalReviewViewModel by ViewModelLazy(
        InternalReviewViewModel::class,
        ViewModelStoreProvider(ownerDelegate),
        ViewModelFactoryProvider(this, ownerDelegate),
        CreationExtrasProvider(null, ownerDelegate)
    )

    private var isClosedByAction = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (resources.displayMetrics.density * PADDING_DP).toInt()
        val title = TextView(context).apply {
            setText(R.string.BetterCallQuality)
            gravity = Gravity.CENTER
        }
        val ratingBar = RatingBar(context).apply {
            numStars = MAX_RATING
            stepSize = 1f
            // Reads the stored rating so a recreated view shows the earlier choice.
            rating = viewModel.reviewRating.toFloat()
            // Only user touches are written back. stepSize 1 keeps the value whole, so toInt loses
            // nothing.
            setOnRatingBarChangeListener { _, rating, fromUser ->
                if (fromUser) viewModel.reviewRating = rating.toInt()
            }
        }
        val submitButton = MaterialButton(context).apply {
            setText(R.string.Ok)
            setOnClickListener {
                // The flag is set before the view model call, so a later cancel of the dialog does
                // not call closeReview too.
                isClosedByAction = true
                viewModel.submitReview()
            }
        }
        val notNowButton = MaterialButton(context, null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
            setText(R.string.Close)
            setOnClickListener {
                isClosedByAction = true
                viewModel.closeReview()
            }
        }
        // Submit is enabled only while submitOptionState holds true.
        viewModel.submitOptionState.observe(this) { submitButton.isEnabled = it }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(title)
            addView(ratingBar, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            addView(submitButton)
            addView(notNowButton)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss still closes the sheet when the event arrives after the
        // fragment state was saved.
        viewModel.dismissEvent.observe(viewLifecycleOwner) { dismissAllowingStateLoss() }
    }

    /**
     * Swiping the sheet away counts as "not now".
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // The flag limits the close report to one per sheet, whether it comes from a button or a
        // swipe.
        if (!isClosedByAction) {
            isClosedByAction = true
            viewModel.closeReview()
        }
    }

    companion object {
        private const val PADDING_DP = 24
        private const val MAX_RATING = 5

        fun newInstance(): InternalReviewFragment = InternalReviewFragment()
    }
}
