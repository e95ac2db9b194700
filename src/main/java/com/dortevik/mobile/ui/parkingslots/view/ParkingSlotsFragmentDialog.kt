/*
 * A bottom sheet whose views are all built in code as one vertical column, filled from the view
 * model's LiveData. Each state change rebuilds the free-slot buttons and taken-slot rows from
 * scratch. Taps on free slots, the typed number and the park button go to the view model. Taps on
 * taken slots unpark through CallHelper and close the sheet straight away.
 */
package com.dortevik.mobile.ui.parkingslots.view

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dortevik.android.asl.BaseApp
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.parkingslots.view.viewobjects.ParkingSlotVO
import com.dortevik.mobile.ui.parkingslots.viewmodel.ParkingSlotsDialogViewModel
import com.dortevik.mobile.ui.parkingslots.viewmodel.ParkingSlotsDialogViewModel.State
import com.dortevik.mobile.ui.parkingslots.viewmodel.ParkingSlotsDialogViewModelImpl
import com.dortevik.mobile.utilities.CallHelper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Sheet for parking the active call: a tap on a free slot parks it there, or a slot number can be
 * typed. Taken slots are listed with the parked caller; a tap on one picks that call up (unpark).
 */
class ParkingSlotsFragmentDialog : BottomSheetDialogFragment() {

    /**
     * Set in onCreate, before onCreateView and onViewCreated use it.
     */
    private lateinit var viewModel: ParkingSlotsDialogViewModel

    private lateinit var progressBar: ProgressBar
    private lateinit var errorView: TextView
    private lateinit var freeSlotsGrid: GridLayout
    private lateinit var busyTitle: TextView
    private lateinit var busySlotsList: LinearLayout
    private lateinit var parkButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory ignores modelClass and always builds the Impl with the call session's
        // callInteractor, so it only suits the Impl class requested below.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ParkingSlotsDialogViewModelImpl(BaseApp.app.getCallSessionComponent().callInteractor) as T
        }
        // Scoped to this fragment, so the same instance is returned for as long as the fragment's
        // view model store lives.
        viewModel = ViewModelProvider(this, factory)[ParkingSlotsDialogViewModelImpl::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // Every padding in the sheet goes through dp(), so sizes scale with screen density.
        val padding = dp(PADDING_DP)
        val title = TextView(context).apply { setText(R.string.Park) }
        progressBar = ProgressBar(context)
        errorView = TextView(context).apply {
            setText(R.string.ErrorParkingTitle)
            gravity = Gravity.CENTER
            // Tapping the error text retries the load.
            setOnClickListener { viewModel.getParkedCalls() }
        }
        // GridLayout's default horizontal orientation fills the three columns row by row, so slots
        // 1 to 6 become two rows of three.
        freeSlotsGrid = GridLayout(context).apply { columnCount = GRID_COLUMNS }
        busyTitle = TextView(context).apply { setText(R.string.ParkingSlotsUnavailable) }
        busySlotsList = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        val numberLayout = TextInputLayout(context).apply { hint = getString(R.string.ParkingSlotNumberHint) }
        val numberInput = TextInputEditText(numberLayout.context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    // The whole text is sent on each edit, or an empty string when the Editable is
                    // null; the button's enabled state comes back through parkingButtonAvailable.
                    viewModel.changeParkNumber(s?.toString().orEmpty())
                }
            })
        }
        numberLayout.addView(numberInput)
        parkButton = MaterialButton(context).apply {
            setText(R.string.Park)
            // Stays disabled until parkingButtonAvailable first emits true.
            isEnabled = false
            setOnClickListener { viewModel.park() }
        }

        // The order of addView calls is the top-to-bottom order on screen.
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(title)
            addView(progressBar)
            addView(errorView)
            addView(freeSlotsGrid)
            addView(busyTitle)
            addView(busySlotsList)
            addView(numberLayout)
            addView(parkButton)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to the view's lifecycle, so they only touch the lateinit views set in
        // onCreateView.
        viewModel.state.observe(viewLifecycleOwner, ::render)
        // Visibility of the taken-slots title is written both here and in render, which hides it
        // in the Loading and Error states.
        viewModel.unavailableTitleVisibility.observe(viewLifecycleOwner) { busyTitle.isVisible = it }
        viewModel.parkingButtonAvailable.observe(viewLifecycleOwner) { parkButton.isEnabled = it }
        // dismissAllowingStateLoss closes the sheet even if the event arrives after the state was
        // saved, where a plain dismiss would throw.
        viewModel.dismiss.observe(viewLifecycleOwner) { dismissAllowingStateLoss() }
    }

    /**
     * Old slot views are removed on every state, so Loading and Error show empty lists and Data
     * shows only the current slots.
     */
    private fun render(state: State) {
        progressBar.isVisible = state is State.Loading
        errorView.isVisible = state is State.Error
        freeSlotsGrid.removeAllViews()
        busySlotsList.removeAllViews()
        if (state is State.Data) {
            state.freeSlots.forEach { freeSlotsGrid.addView(freeSlotButton(it)) }
            state.busySlots.forEach { busySlotsList.addView(busySlotRow(it)) }
        } else {
            busyTitle.isVisible = false
        }
    }

    /**
     * Tapping a free slot parks in that slot through parkSlot, without using the typed number.
     */
    private fun freeSlotButton(slot: ParkingSlotVO) = MaterialButton(requireContext()).apply {
        text = slot.slotNumber.toString()
        setOnClickListener { viewModel.parkSlot(slot) }
    }

    private fun busySlotRow(slot: ParkingSlotVO) = TextView(requireContext()).apply {
        // Null and empty caller parts are dropped; for example, slot 12 with callerName "Ann" and
        // an empty parkedNumber shows "12  Ann".
        val caller = listOfNotNull(slot.callerName, slot.parkedNumber).filter { it.isNotEmpty() }
        text = (listOf(slot.slotNumber.toString()) + caller).joinToString("  ")
        setPadding(0, dp(ROW_PADDING_DP), 0, dp(ROW_PADDING_DP))
        setOnClickListener {
            // Unparking bypasses the view model and needs the host activity to be an
            // AppCompatActivity, since the cast throws otherwise.
            CallHelper.getInstance().unparkCall(requireActivity() as AppCompatActivity, slot.slotNumber)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Truncates: with density 2.75, 16 dp gives 44 px and 4 dp gives 11 px.
     */
    private fun dp(value: Int) = (resources.displayMetrics.density * value).toInt()

    companion object {
        private const val PADDING_DP = 16
        private const val ROW_PADDING_DP = 4
        private const val GRID_COLUMNS = 3

        // Takes no arguments; the sheet loads its data through its view model.
        fun newInstance(): ParkingSlotsFragmentDialog = ParkingSlotsFragmentDialog()
    }
}
