/*
 * Shows a bottom sheet of in-call actions (park, flip, new call and recording) that sends each tap
 * to the outgoing/active call view model as a UserAction and redraws itself from that view model's
 * LiveData. Construction inflates the layout, wires the click listeners, then subscribes to the
 * recording timer text, the record state, the view state and the parking state. The host context
 * is used as the lifecycle owner. View-state updates control the flip, record and new-call
 * buttons, while record-state updates choose one of five recording presentations.
 */
package com.dortevik.mobile.v2.call.callactions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dortevik.android.asl.sip.interactor.CallStatus
import com.dortevik.callmanager.HoldState
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutBottomSheetCallActionsBinding
import com.dortevik.mobile.ui.views.webview.CoolDownClickListener
import com.dortevik.mobile.utilities.DateUtills
import com.dortevik.mobile.v2.call.calloutgoingactive.view.UserAction
import com.dortevik.mobile.v2.call.calloutgoingactive.viewmodel.OutgoingActiveCallViewModel
import com.dortevik.mobile.v2.call.callstate.CallViewState
import com.dortevik.mobile.v2.call.callstate.RecordState

class CallActionBottomSheetDialog(
    context: Context, private val activeCallViewModel: OutgoingActiveCallViewModel
) : BottomSheetDialog(context, R.style.BottomSheetMaterialTheme) {

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the binding
     * exists before init uses it.
     */
    private var binding: LayoutBottomSheetCallActionsBinding =
        LayoutBottomSheetCallActionsBinding.inflate(LayoutInflater.from(getContext()))

    init {
        setContentView(binding.root)
        // Opening fully expanded shows every option without the user dragging the sheet up.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        with(binding) {
            buttonClose.setOnClickListener { hide() }
            buttonRecordCall.setOnClickListener(this@CallActionBottomSheetDialog::toggleCallRecordingButton)
            optionPark.setOnClickListener {
                activeCallViewModel.handle(UserAction.ParkAction)
                hide()
            }
            buttonFlip.setOnClickListener {
                activeCallViewModel.handle(UserAction.FlipAction)
                hide()
            }
            // Unlike park and flip, starting a new call leaves the sheet open.
            optionNewCall.setOnClickListener {
                activeCallViewModel.handle(UserAction.NewCallAction)
            }
            // Only this listener is wrapped in CoolDownClickListener; the other buttons use plain
            // listeners.
            persistentRecord.setOnClickListener(CoolDownClickListener {
                activeCallViewModel.handle(UserAction.PersistentCallRecordingAction)
            })
        }
        // The cast throws if the dialog was built with a context that is not a LifecycleOwner. The
        // observers follow the host's lifecycle rather than the dialog's, so they keep updating
        // the views while the sheet is hidden.
        with(context as LifecycleOwner) {
            activeCallViewModel.callRecordingController.timerText.observe(
                this,
                { binding.recordTime.text = it }
            )
            activeCallViewModel.recordState.observe(
                this,
                this@CallActionBottomSheetDialog::updateCallRecordingButton
            )
            // Each view-state emission re-evaluates the flip, record and new-call buttons together
            // through render.
            activeCallViewModel.viewStates().observe(this, ::render)
            activeCallViewModel.parkingState.observe(this, ::renderParkingState)
        }
    }

    private fun renderParkingState(state: Boolean) {
        binding.optionPark.visibility = if (state) View.VISIBLE else View.GONE
    }

    private fun render(viewState: CallViewState.OutgoingActiveCallViewState) {
        renderFlipState(state = viewState)
        enableRecordButton(state = viewState)
        renderAddNewCallState(state = viewState)
    }

    private fun renderAddNewCallState(state: CallViewState.OutgoingActiveCallViewState) {
        binding.optionNewCall.isEnabled = state.isAbleToPlaceCall
    }

    private fun enableRecordButton(state: CallViewState.OutgoingActiveCallViewState) {
        // A null activeCallData makes the comparison false, so the record button is also disabled
        // when there is no call data.
        val enable = state.activeCallData?.holdState == HoldState.UNHOLD
        binding.buttonRecordCall.isEnabled = enable
    }

    /**
     * Example: an unheld call whose status is Flipping(flipMs = 5000) disables flip and shows the
     * formatted 5000 ms. An unheld call with any other status enables flip and hides the time. A
     * held call or null data disables flip and hides the time.
     */
    private fun renderFlipState(state: CallViewState.OutgoingActiveCallViewState) {
        var isBtnEnabled = true
        var isFlipTimeDiaplayed = false
        var timeFlipCall = 0L
        if (state.activeCallData?.holdState == HoldState.UNHOLD) {
            isBtnEnabled = true
            if (state.activeCallData.callStatus is CallStatus.Flipping) {
                // Flip is already in progress: show its time and block another flip
                isBtnEnabled = false
                isFlipTimeDiaplayed = true
                timeFlipCall = (state.activeCallData.callStatus as CallStatus.Flipping).flipMs
            }
        } else {
            isBtnEnabled = false
        }
        enableFlipBtn(isBtnEnabled)
        displayFlipTime(isFlipTimeDiaplayed, timeFlipCall)
    }

    private fun enableFlipBtn(isEnabled: Boolean) {
        binding.buttonFlip.isEnabled = isEnabled
    }

    private fun displayFlipTime(isEnabled: Boolean, ms: Long = 0) {
        binding.apply {
            // INVISIBLE rather than GONE keeps the label's space, so the surrounding layout does
            // not shift when a flip starts or ends.
            flippingTime.visibility = if (isEnabled) View.VISIBLE else View.INVISIBLE
            // Text is only rewritten while visible; when hidden, the old value stays but cannot be
            // seen.
            if (isEnabled)  flippingTime.text = DateUtills.getFormattedTime(ms)
        }
    }

    private fun toggleCallRecordingButton(view: View) {
        // If no view state has been emitted yet, the tap does nothing. Otherwise the spinner
        // replaces the record row until the next RecordState arrives, because every show method
        // sets callRecordingProgress back to GONE.
        activeCallViewModel.viewStates().value?.let {
            binding.onDemandRecord.visibility = View.GONE
            binding.callRecordingProgress.visibility = View.VISIBLE
            activeCallViewModel.handle(UserAction.ToggleCallRecordingAction)
            hide()
        }
    }

    internal fun updateCallRecordingButton(state: RecordState) {
        // Fixed states are matched by equality and in-progress states by type. A state matching
        // none of these branches leaves the views unchanged.
        when {
            state == RecordState.Unavailable -> showUnavaliableState()
            state == RecordState.Persistent -> showPersistentState()
            state == RecordState.OnDemand -> showOnDemandState()
            state is RecordState.OnDemandInProgress -> showRecordingOnDemandState()
            state is RecordState.PersistentInProgress -> showRecordingPersistentState()
        }
    }

    private fun showUnavaliableState() {
        with(binding) {
            onDemandRecord.visibility = View.GONE
            persistentRecord.visibility = View.GONE
        }
    }

    /**
     * In persistent mode the automatic-recording notice is shown above the normal start-recording
     * button.
     */
    private fun showPersistentState() {
        with(binding) {
            persistentRecord.visibility = View.VISIBLE
            persistentRecord.text =
                persistentRecord.context.getString(R.string.AllYourCallsAreAutomaticallyRecorded)
            showReadyToRecordingState()
        }
    }

    private fun showOnDemandState() {
        binding.persistentRecord.visibility = View.GONE
        showReadyToRecordingState()
    }

    private fun showReadyToRecordingState() {
        with(binding) {
            onDemandRecord.visibility = View.VISIBLE
            recordTime.visibility = View.GONE
            buttonRecordCall.setIconResource(R.drawable.ic_record)
            buttonRecordCall.setIconTintResource(R.color.call_action_button_selector)
            buttonRecordCall.text =
                buttonRecordCall.context.getString(R.string.StartRecording)
            buttonRecordCall.setTextColor(
                ContextCompat.getColorStateList(
                    buttonRecordCall.context, R.color.call_action_button_selector
                )
            )
            // Clearing the text stops a finished recording's duration from reappearing when
            // recording starts again.
            recordTime.text = ""
            callRecordingProgress.visibility = View.GONE
        }
    }

    private fun showRecordingOnDemandState() {
        binding.persistentRecord.visibility = View.GONE
        showRecordingState()
    }

    /**
     * During persistent recording the notice stays visible; during on-demand recording it is
     * hidden.
     */
    private fun showRecordingPersistentState() {
        binding.persistentRecord.visibility = View.VISIBLE
        showRecordingState()
    }

    private fun showRecordingState() {
        with(binding) {
            onDemandRecord.visibility = View.VISIBLE
            recordTime.visibility = View.VISIBLE
            // Applying the style on each entry puts the timer text in its recording look whenever
            // recording starts.
            TextViewCompat.setTextAppearance(
                recordTime,
                R.style.BottomSheetCallRecordingText
            )
            buttonRecordCall.setIconResource(R.drawable.ic_stop_recording)
            buttonRecordCall.setIconTintResource(R.color.record_view_color_selector)
            buttonRecordCall.text = buttonRecordCall.context.getString(R.string.StopRecording)
            buttonRecordCall.setTextColor(
                ContextCompat.getColorStateList(
                    buttonRecordCall.context,
                    R.color.record_view_color_selector
                )
            )
            // The timer shows nothing until the timerText observer posts the next value.
            recordTime.text = ""
            callRecordingProgress.visibility = View.GONE
        }
    }
}
