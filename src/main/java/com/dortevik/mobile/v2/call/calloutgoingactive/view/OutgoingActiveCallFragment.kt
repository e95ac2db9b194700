/*
 * Shows the screen for an outgoing call that is active, including when several calls are held at
 * once. The view model pushes a full OutgoingActiveCallViewState through viewStates(), and
 * renderViewState redraws the calls list, the caller details, the buttons, the dialpad and the
 * hold/swap controls from it. One-shot CallViewEffect values arrive through viewEffects() and open
 * dialogs, a toast or the audio popup. Clicks become UserAction objects passed to
 * viewModel.handle, and audio menu picks go to selectAudio. Bindings exist only between
 * onCreateView and onDestroyView, and Dagger injection must finish in onViewCreated before the
 * view model is fetched.
 */
package com.dortevik.mobile.v2.call.calloutgoingactive.view

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dortevik.android.asl.BaseApp
import com.dortevik.android.asl.sip.interactor.CallStatus
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.callmanager.HoldState
import com.dortevik.mobile.AppConfigStore
import com.dortevik.mobile.OomaMobileApp
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentOutgoingActiveCallBinding
import com.dortevik.mobile.databinding.LayoutCallButtonsBinding
import com.dortevik.mobile.di.call.outgoingactive.DaggerOutgoingActiveCallComponent
import com.dortevik.mobile.ui.AudioImageButton
import com.dortevik.mobile.ui.PopupMenuUtils
import com.dortevik.mobile.ui.views.webview.CoolDownClickListener
import com.dortevik.mobile.v2.call.CallActivity
import com.dortevik.mobile.v2.call.callactions.CallActionBottomSheetDialog
import com.dortevik.mobile.v2.call.calloutgoingactive.viewmodel.OutgoingActiveCallViewModelImpl
import com.dortevik.mobile.v2.call.callstate.AudioButtonState
import com.dortevik.mobile.v2.call.callstate.AudioDevice
import com.dortevik.mobile.v2.call.callstate.ButtonState
import com.dortevik.mobile.v2.call.callstate.CallViewEffect
import com.dortevik.mobile.v2.call.callstate.CallViewState.OutgoingActiveCallViewState
import com.dortevik.mobile.v2.call.callstate.DialpadState
import com.dortevik.mobile.v2.call.callstate.RecordState
import com.dortevik.mobile.v2.call.explanation.CallExplanation
import com.dortevik.mobile.v2.call.explanation.getContactIconRes
import com.dortevik.mobile.v2.call.explanation.getExplanationText
import com.dortevik.mobile.v2.call.explanation.getWhoCallName
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import com.squareup.picasso.Picasso

import javax.inject.Inject

class OutgoingActiveCallFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws a
     * NullPointerException through !! if it is read outside that window.
     */
    private var _binding: FragmentOutgoingActiveCallBinding? = null
    private val binding: FragmentOutgoingActiveCallBinding
        get() = _binding!!

    /**
     * Bound to the same root as binding, so the call buttons are looked up inside the fragment's
     * own layout; it is cleared together with binding.
     */
    private var _buttonsBinding: LayoutCallButtonsBinding? = null
    private val buttonsBinding: LayoutCallButtonsBinding
        get() = _buttonsBinding!!

    /**
     * Filled by the Dagger component in onViewCreated, which must run before ViewModelProviders
     * reads it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: OutgoingActiveCallViewModelImpl

    private lateinit var callsListAdapter: CallsAdapter

    /**
     * Holds the last error dialog so that showErrorDialog can tell whether one is still on screen.
     */
    private var errorAlertDialog: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOutgoingActiveCallBinding.inflate(inflater, container, false)
        _buttonsBinding = LayoutCallButtonsBinding.bind(binding.root)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assumes the fragment is attached to an activity whose application is OomaMobileApp; the
        // cast fails otherwise.
        DaggerOutgoingActiveCallComponent
            .factory()
            .create(
                (activity?.application as OomaMobileApp).appComponent,
                BaseApp.app.getCallSessionComponent()
            )
            .inject(this)

        // Scoped to this fragment, so the same view model instance is returned while the fragment
        // is retained, including across configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(OutgoingActiveCallViewModelImpl::class.java)

        // LiveData delivers only once viewLifecycleOwner is started, which is after onViewCreated
        // returns, so callsListAdapter (created further down) is already set when renderViewState
        // first runs.
        viewModel.viewStates().observe(viewLifecycleOwner) { state ->
            renderViewState(state)
        }

        // Every effect is cast to CallViewEffect; a value of any other type would throw
        // ClassCastException here.
        viewModel.viewEffects().observe(viewLifecycleOwner) { viewEffect ->
            renderEffects(viewEffect as CallViewEffect)
        }
        // Requires the host to be CallActivity so that its callRouter can be handed to the view
        // model.
        viewModel.setRouter((activity as CallActivity).callRouter)

        binding.outgoingActiveToolbar.setNavigationOnClickListener {
            viewModel.handle(UserAction.CloseCallAction)
        }

        binding.outgoingActiveCallEndButton.setOnClickListener {
            viewModel.handle(UserAction.EndCallAction)
        }

        binding.mergeCallsButton.setOnClickListener(CoolDownClickListener {
            viewModel.handle(UserAction.MergeCallsAction)
        })

        buttonsBinding.btnMute.setOnClickListener {
            viewModel.handle(UserAction.MuteAction)
        }
        buttonsBinding.btnAudio.setOnClickListener {
            viewModel.handle(UserAction.AudioAction)
        }
        // displayHoldSwap sets this listener again with the same action whenever fewer than two
        // calls exist; setOnClickListener replaces it rather than adding a second one.
        buttonsBinding.btnHold.setOnClickListener {
            viewModel.handle(UserAction.HoldAction)
        }
        buttonsBinding.btnDialpad.setOnClickListener {
            viewModel.handle(UserAction.OpenDialpadAction)
        }
        // callActionsListener is a property initialised during construction, so it is already
        // available here even though it is declared later.
        buttonsBinding.btnCallActions.setOnClickListener { callActionsListener(it) }

        buttonsBinding.btnTransfer.setOnClickListener(CoolDownClickListener {
            viewModel.handle(UserAction.OpenTransferDialogAction)
        })

        binding.outgoingActiveCallKeypadView.setOnCloseListener {
            viewModel.handle(UserAction.CloseDialpadAction)
        }
        binding.outgoingActiveCallKeypadView.setKeyDialListener { _, tone ->
            viewModel.handle(UserAction.DialToneAction(tone))
        }
        binding.outgoingActiveCallKeypadView.setHapticEnabled(AppConfigStore.isHapticEnabled())

        // A new dialog is built for each created view and dismissed in onDestroyView, so it never
        // outlives the view's context.
        callActionDialog = CallActionBottomSheetDialog(requireContext(), viewModel)

        viewModel.recordState.observe(viewLifecycleOwner) { state ->
            updateCallRecordingStatus(state)
        }
        // Tapping the stop view sends a recording toggle through stopCallRecording, and
        // updateCallRecordingStatus re-enables the view when recordState changes.
        binding.stopRecordingView.apply {
            attach(viewLifecycleOwner, viewModel.callRecordingController)
            initView()
            setOnClickListener(::stopCallRecording)
        }
        // The rows get the same swapClickListener as btnSwap, so swapping from a row or from the
        // button both send SwapAction.
        callsListAdapter = CallsAdapter(
            context = requireContext(),
            onSwapClickListener = swapClickListener
        )
        binding.callsRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = callsListAdapter
        }
    }

    /**
     * These four helpers each pair a title with a message for showErrorDialog; three of them use
     * the common server error text.
     */
    private fun showCallTransferError() {
        showErrorDialog(R.string.WeAreSorry, R.string.CouldNotTransferTheCall)
    }

    private fun showCallParkingError() {
        showErrorDialog(R.string.ErrorParkingTitle, R.string.CommonServerError)
    }

    private fun showCallFlippingError() {
        showErrorDialog(R.string.CouldNotMoveThisCall, R.string.CommonServerError)
    }

    private fun showCallRecordingError() {
        showErrorDialog(R.string.SomethingHappened, R.string.CommonServerError)
    }

    private fun showErrorDialog(
        @StringRes titleRes: Int,
        @StringRes messageRes: Int
    ) {
        // The check is true both when no dialog exists and when the last one has been dismissed;
        // while a dialog is showing, any further error is dropped rather than stacked.
        if (errorAlertDialog?.isShowing != true) {
            errorAlertDialog = MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog)
                .setPositiveButton(R.string.Ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setTitle(titleRes)
                .setMessage(messageRes)
                .show()
        }
    }

    /**
     * The action sheet is dismissed before the bindings are cleared; after this, any read of
     * binding or buttonsBinding throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (callActionDialog.isShowing) {
            callActionDialog.dismiss()
        }
        _binding = null
        _buttonsBinding = null
    }

    /**
     * Effects not listed here fall into the empty else branch and are only logged.
     */
    private fun renderEffects(viewEffect: CallViewEffect) {
        Log.d(DEBUG_TAG, "view effect: $viewEffect")
        when (viewEffect) {
            CallViewEffect.ShowAudioPopup -> showAudioOutputPopup()
            CallViewEffect.ShowBluetoothPermissionExplanationDialog -> {
                showBluetoothPermissionExplanationDialog()
            }
            is CallViewEffect.ActiveCallTimerTick -> showActiveCallTimer(viewEffect.duration)
            CallViewEffect.ShowCallTransferErrorDialog -> showCallTransferError()
            CallViewEffect.ShowCallParkingErrorDialog -> showCallParkingError()
            CallViewEffect.ShowCallTransferSuccess -> {
                val toast = Toast.makeText(context, R.string.CallTransferred, Toast.LENGTH_LONG)
                val layout = layoutInflater.inflate(R.layout.custom_toast_layout, null)
                // The toast is stretched to the root width minus the screen padding on both sides,
                // for example 1080 px - 2 * 48 px = 984 px.
                layout.minimumWidth = binding.root.width -
                    (requireContext().resources.getDimension(R.dimen.screen_padding) * 2).toInt()
                toast.view = layout
                layout?.findViewById<TextView>(R.id.message)?.setText(R.string.CallTransferred)
                toast.show()
            }
            CallViewEffect.ShowCallFlippingErrorDialog -> {
                showCallFlippingError()
            }
            CallViewEffect.CallRecordingActionFailed -> {
                showCallRecordingError()
            }
            else -> {
            }
        }
    }

    private fun renderCallExplanation(callExplanation: CallExplanation?) {
        // A null explanation leaves whatever the previous state drew untouched.
        if (callExplanation == null) {
            return
        }

        // The contact layout and the explanation text are shown or hidden together, based on
        // whether the formatted name is empty.
        val callExplanationVO = mapToVO(callExplanation, requireContext())
        binding.contactLayout.isVisible = callExplanationVO.isVisible
        binding.callExplanation.isVisible = callExplanationVO.isVisible
        binding.whoCallNameView.text = callExplanationVO.whoCall
        binding.callExplanation.text = callExplanationVO.explanationText
        val resImg = callExplanationVO.contactIcon
        // The same drawable id is used as both the image and its placeholder.
        Picasso.get().load(resImg).placeholder(resImg).into(binding.contactIcon)
    }

    /**
     * isVisible is true only when the formatted who-call name is not empty; an empty name hides
     * the whole contact block.
     */
    private fun mapToVO(callExplanation: CallExplanation, context: Context) =
        PhoneNumberFormatter.formatNumber(callExplanation.getWhoCallName(context)).let {
            CallExplanationVO(
                whoCall = it,
                explanationText = callExplanation.getExplanationText(context),
                contactIcon = callExplanation.getContactIconRes(),
                isVisible = it.isNotEmpty()
            )
        }

    /**
     * Order matters: later steps override earlier ones, so the enabled flag at btnCallActions and
     * the hold/swap handling in displayHoldSwap win over renderButton.
     */
    private fun renderViewState(state: OutgoingActiveCallViewState) {
        callsListAdapter.updateData(state.callsList, state.activeCallId, state.isActiveMerge)

        Log.d(DEBUG_TAG, "outgoing, render state: $state")
        renderCallExplanation(state.callExplanation)
        binding.connectionQualityView.set(state.connectionQuality)
        renderButton(buttonsBinding.btnMute, state.muteState)
        renderButton(buttonsBinding.btnHold, state.holdState)
        renderButton(buttonsBinding.btnSwap, state.swapState)
        renderButton(buttonsBinding.btnTransfer, state.transferState)
        renderButton(buttonsBinding.btnCallActions, state.callActionsState)
        renderAudioButton(buttonsBinding.btnAudio, state.audioState)
        buttonsBinding.btnDialpad.isEnabled = state.isDialpadActive
        // Overrides the isEnabled value that renderButton just set from callActionsState.
        buttonsBinding.btnCallActions.isEnabled = state.isActionsDialogActive
        renderButton(binding.mergeCallsButton, state.mergeState)
        // Must run after renderButton on mergeCallsButton, because it copies that button's
        // visibility to the label.
        binding.mergeCallsButtonText.visibility =
            if (binding.mergeCallsButton.visibility == View.VISIBLE) View.VISIBLE
            else View.GONE

        // Any other dialpad state leaves the keypad as it is.
        when (state.dialpadState) {
            DialpadState.Hidden -> hideDialpad()
            DialpadState.Shown -> showDialpad()
            else -> {
                // ignore
            }
        }

        displayHoldSwap(state)
    }

    /**
     * Hidden only sets GONE and keeps the enabled and selected flags from the previous render.
     */
    private fun renderButton(button: ImageView, state: ButtonState) {
        when (state) {
            ButtonState.Enabled -> {
                button.visibility = View.VISIBLE
                button.isEnabled = true
                button.isSelected = false
            }
            ButtonState.Disabled -> {
                button.visibility = View.VISIBLE
                button.isEnabled = false
                button.isSelected = false
            }
            ButtonState.Selected -> {
                button.visibility = View.VISIBLE
                button.isEnabled = true
                button.isSelected = true
            }
            ButtonState.Hidden -> {
                button.visibility = View.GONE
            }
        }
    }

    /**
     * Devices other than these three keep the current icon, while the enabled flag is always
     * applied.
     */
    private fun renderAudioButton(audioButton: AudioImageButton, state: AudioButtonState) {
        when (state.audioDevice) {
            AudioDevice.PHONE -> audioButton.setPhone()
            AudioDevice.SPEAKER -> audioButton.setSpeaker()
            AudioDevice.BLUETOOTH -> audioButton.setBluetooth()
            else -> {
            }
        }
        audioButton.isEnabled = state.isEnabled
    }

    private lateinit var callActionDialog: CallActionBottomSheetDialog

    private val callActionsListener = { view: View ->
        showCallActionsBottomSheetDialog()
    }

    private val swapClickListener = View.OnClickListener {
        viewModel.handle(UserAction.SwapAction)
    }

    /**
     * Opens only when the keypad is not visible, so repeated Shown states don't reopen it;
     * hideDialpad, by contrast, calls close on every Hidden render.
     */
    private fun showDialpad() {
        val view = binding.outgoingActiveCallKeypadView
        if (view.visibility != View.VISIBLE) {
            view.open()
        }
    }

    private fun hideDialpad() {
        binding.outgoingActiveCallKeypadView.close()
    }

    /**
     * The view is disabled and shows loading before the toggle is sent, which blocks repeated taps
     * until recordState next changes.
     */
    private fun stopCallRecording(view: View) {
        // Disable the button once the `click` event is triggered
        binding.stopRecordingView.run {
            setLoading(true)
            isEnabled = false
        }
        viewModel.handle(UserAction.ToggleCallRecordingAction)
    }

    /**
     * Loading is cleared on every state; the stop view is shown and clickable only while recording
     * is InProgress.
     */
    internal fun updateCallRecordingStatus(recordState: RecordState) {
        binding.stopRecordingView.run {
            setLoading(false)
            isVisible = recordState is RecordState.InProgress
            isEnabled = recordState is RecordState.InProgress
        }
    }

    /**
     * The popup is anchored to the audio button, and forcing icons on makes the menu entries show
     * their images; if the fragment has no activity, the menu stays empty.
     */
    private fun showAudioOutputPopup() {
        val popup = PopupMenu(requireContext(), buttonsBinding.btnAudio)
        val inflater = activity?.menuInflater
        inflater?.inflate(R.menu.menu_audio_mode_v2, popup.menu)
        PopupMenuUtils.setForceShowIcon(popup)

        activity?.setTheme(R.style.PopupMenuTheme)

        popup.setOnMenuItemClickListener(this::onMenuItemClick)
        popup.show()
    }

    private fun showBluetoothPermissionExplanationDialog() {
        MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog)
            .setPositiveButton(R.string.Ok) { dialog, _ ->
                dialog.dismiss()
            }
            .setTitle(R.string.PermissionsBluetoothTitle)
            .setMessage(R.string.PermissionsBluetoothSetUpAfterCall)
            .show()
    }

    /**
     * Each known item maps to one AudioDevice; the click counts as handled even for an unknown id.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.audio_mode_bluetooth -> {
                viewModel.selectAudio(AudioDevice.BLUETOOTH)
            }
            R.id.audio_mode_earpiece -> {
                viewModel.selectAudio(AudioDevice.PHONE)
            }
            R.id.audio_mode_speaker -> {
                viewModel.selectAudio(AudioDevice.SPEAKER)
            }
        }
        return true
    }

    private class CallExplanationVO(
        val whoCall: String,
        val explanationText: String,
        @DrawableRes
        val contactIcon: Int,
        val isVisible: Boolean = true
    )

    companion object {
        @JvmStatic
        fun newInstance() = OutgoingActiveCallFragment()

        const val DEBUG_TAG = "OutgoingActiveCall"

        const val FRAGMENT_TAG = "OutgoingActiveCallFragmentTag"

        /**
         * The call-count threshold that displayHoldSwap uses to choose between the hold button and
         * the swap button.
         */
        const val CALLS_COUNT_TWO = 2
    }

    private fun showCallActionsBottomSheetDialog() {
        callActionDialog.show()
    }

    private fun showActiveCallTimer(duration: String) {
    }

    /**
     * With fewer than two calls, only hold is shown. With exactly two calls, swap is shown and is
     * enabled only if no call is on hold PROCESSING or Connecting and no merge is active; for
     * example, two calls with one still Connecting leave swap disabled. With more than two calls,
     * swap is shown but always disabled.
     */
    private fun displayHoldSwap(state: OutgoingActiveCallViewState) {
        val callsCount = state.callsList.size
        when {
            callsCount < CALLS_COUNT_TWO -> {
                displaySwap(View.GONE)
                displayHold(View.VISIBLE)
                buttonsBinding.btnHold.setOnClickListener {
                    viewModel.handle(UserAction.HoldAction)
                }
            }
            callsCount == CALLS_COUNT_TWO -> {
                displaySwap(View.VISIBLE)
                enableSwap(
                    !state.callsList
                        .any {
                            it.holdState == HoldState.PROCESSING ||
                                it.callStatus == CallStatus.Connecting
                        } &&
                        !state.isActiveMerge
                )
                displayHold(View.GONE)
                buttonsBinding.btnSwap.setOnClickListener(swapClickListener)
            }
            callsCount > CALLS_COUNT_TWO -> {
                displaySwap(View.VISIBLE)
                enableSwap(false)
                displayHold(View.GONE)
            }
        }
    }

    private fun displaySwap(visibility: Int) {
        buttonsBinding.btnSwap.visibility = visibility
        buttonsBinding.callTextSwap.visibility = visibility
    }

    /**
     * Keeps the swap button and the swap controls in the list rows in the same enabled state.
     */
    private fun enableSwap(enabled: Boolean) {
        buttonsBinding.btnSwap.isEnabled = enabled
        callsListAdapter.setCanSwapCalls(enabled)
    }

    /**
     * Toggles the hold button and its label together, just as displaySwap does for swap.
     */
    private fun displayHold(visibility: Int) {
        buttonsBinding.btnHold.visibility = visibility
        buttonsBinding.callTextHold.visibility = visibility
    }
}
