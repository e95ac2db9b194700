/*
 * Lets the user add one number to the shared contacts under a name, either picked from the numbers
 * passed in or typed by hand. onCreate binds the views and obtains the view model. Only when the
 * view model has no state yet does it initialize it from the launch intent and fill in the
 * suggested name. Text edits, row taps and the Add button go to the view model. Its states drive
 * hints, errors, the number list, the button and the progress bar. Its effects return the added
 * number, show error dialogs or close the screen.
 */
package com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.AddToSharedContactsError
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.DialogsHelper
import com.dortevik.mobile.utilities.PhoneNumberFormattingTextWatcher
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewEffect
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewMode
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewModel
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewState
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.InputNameError
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.NameLabelType
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Adds one number to the company's shared contacts under a name: a number picked from a contact's
 * numbers (SELECT_NUMBER) or typed in (ENTER_NUMBER). The added number goes back to the caller as
 * [EXTRA_RESULT_ADDED_NUMBER].
 */
class AddToSharedContactsActivity : BaseActivity() {

    private lateinit var viewModel: AddToSharedContactsViewModel
    private lateinit var nameInputLayout: TextInputLayout
    private lateinit var nameEditText: TextInputEditText
    private lateinit var numberInputLayout: TextInputLayout
    private lateinit var numberEditText: TextInputEditText
    private lateinit var addButton: MaterialButton
    private lateinit var progress: ProgressBar
    /**
     * Built with the activity, before viewModel is assigned. The lambda reads viewModel only when
     * a row is tapped, which is after onCreate has set it.
     */
    private val numbersAdapter = SharedNumbersAdapter { position -> viewModel.toggleSelectedState(position) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_to_shared_contacts)
        initToolbar()
        nameInputLayout = findViewById(R.id.name_input_layout)
        nameEditText = findViewById(R.id.name_edit_text)
        numberInputLayout = findViewById(R.id.number_input_layout)
        numberEditText = findViewById(R.id.number_edit_text)
        addButton = findViewById(R.id.add_button)
        progress = findViewById(R.id.add_progress)
        findViewById<RecyclerView>(R.id.numbers_list).apply {
            layoutManager = LinearLayoutManager(this@AddToSharedContactsActivity)
            adapter = numbersAdapter
        }

        // No factory is passed, so the default factory builds the view model, and it survives
        // configuration changes with this activity.
        viewModel = ViewModelProvider(this)[AddToSharedContactsViewModel::class.java]
        // The view model outlives recreation; it is set up once, from the launch data.
        val isInitialized = runCatching { viewModel.getViewState() }.isSuccess
        // A failing getViewState is taken to mean initialize has not run. After recreation it
        // succeeds, so the intent is not read again and the name field is not overwritten with the
        // suggestion.
        if (!isInitialized) {
            // A missing mode falls back to ENTER_NUMBER. Numbers and contact arrive as null when
            // newIntent was given none.
            viewModel.initialize(
                intent.getSerializableExtra(EXTRA_VIEW_MODE) as? AddToSharedContactsViewMode
                    ?: AddToSharedContactsViewMode.ENTER_NUMBER,
                intent.getParcelableArrayListExtra<NumberData>(EXTRA_NUMBERS),
                intent.getParcelableExtra(EXTRA_CONTACT)
            )
            // This runs before the doAfterTextChanged listener is attached below, so setting the
            // suggestion does not reach nameChanged.
            nameEditText.setText(viewModel.getSuggestedSharedContactName())
        }

        // No formatting watcher is attached when getDialplan returns null.
        viewModel.getDialplan()?.let { numberEditText.addTextChangedListener(PhoneNumberFormattingTextWatcher(it)) }
        // A null Editable is sent as an empty string, and so is an absent number below.
        nameEditText.doAfterTextChanged { viewModel.nameChanged(it?.toString().orEmpty()) }
        numberEditText.doAfterTextChanged { viewModel.numberChanged(it?.toString().orEmpty()) }
        addButton.setOnClickListener { viewModel.addClicked() }

        // States and effects are delivered only while the activity is started, and the observers
        // stop when it is destroyed.
        viewModel.viewStates().observe(this) { renderState(it) }
        // The cast throws if the view model emits an effect of any other type.
        viewModel.viewEffects().observe(this) { renderEffect(it as AddToSharedContactsViewEffect) }
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.AddToShared)
        // The toolbar's up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun renderState(state: AddToSharedContactsViewState) {
        // The hint follows the label type, so the same field reads differently depending on the
        // mode and name checks.
        nameInputLayout.hint = getString(
            when (state.nameLabelType) {
                NameLabelType.ENTER_NAME -> R.string.AddToSharedContactsEnterName
                NameLabelType.NAME_IN_SHARED_LIST -> R.string.AddToSharedContactsNameInSharedList
            }
        )
        // The when covers every case of nameError, including null, which clears the error. A new
        // InputNameError value must be mapped here before it compiles.
        nameInputLayout.error = when (state.nameError) {
            InputNameError.ALREADY_USED -> getString(R.string.AddToSharedContactsNameAlreadyUsed)
            null -> null
        }
        nameInputLayout.helperText =
            if (state.showNameHelperText) getString(R.string.AddToSharedContactsNameHelper) else null
        numberInputLayout.isVisible = state.isNumberInputVisible
        // A null number error clears the field's error. Otherwise the same text mapping is used as
        // in the error dialog.
        numberInputLayout.error = state.enterNumberError?.let { getString(errorText(it)) }
        // The whole number list is rebound on every state, including states caused by typing in
        // the name field.
        numbersAdapter.updateData(state.numbers)
        addButton.isEnabled = state.addEnabled
        // The progress bar follows isProcessing. Add is enabled or disabled separately by
        // addEnabled, as the view model decides.
        progress.isVisible = state.isProcessing
    }

    private fun renderEffect(effect: AddToSharedContactsViewEffect) {
        when (effect) {
            is AddToSharedContactsViewEffect.SetResultNumberAndCloseEffect -> {
                // The caller reads the added number from the result intent under
                // EXTRA_RESULT_ADDED_NUMBER.
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT_ADDED_NUMBER, effect.number))
                finish()
            }
            is AddToSharedContactsViewEffect.ShowSelectNumberErrorViewEffect ->
                DialogsHelper.showErrorDialog(this, getString(errorText(effect.error)), getString(R.string.AddToShared))
            // Any failed request, whatever its cause, shows the connection error dialog.
            AddToSharedContactsViewEffect.ShowCommonErrorEffect -> DialogsHelper.showConnectionErrorDialog(this)
            // Finishes without setResult, so the caller gets RESULT_CANCELED unless a result was
            // set before.
            AddToSharedContactsViewEffect.CloseEffect -> finish()
        }
    }

    /**
     * Maps each sharing error to its message. It serves both the number field error and the
     * select-number dialog, and the exhaustive when forces a message for every error value.
     */
    private fun errorText(error: AddToSharedContactsError): Int = when (error) {
        AddToSharedContactsError.ALREADY_SHARED_ERROR -> R.string.AddToSharedContactsAlreadySharedError
        AddToSharedContactsError.BLOCKED_NUMBER_ERROR -> R.string.AddToSharedContactsBlockedNumberError
        AddToSharedContactsError.COMPANY_NUMBER_ERROR -> R.string.AddToSharedContactsCompanyNumberError
    }

    companion object {
        /**
         * This key is public because the caller reads the result with it. The launch keys stay
         * private to newIntent and onCreate.
         */
        const val EXTRA_RESULT_ADDED_NUMBER = "extra_result_added_number"
        private const val EXTRA_VIEW_MODE = "extra_view_mode"
        private const val EXTRA_NUMBERS = "extra_numbers"
        private const val EXTRA_CONTACT = "extra_contact"

        /**
         * In SELECT_NUMBER mode [numbers] are the contact's numbers to pick from, and [contact]
         * suggests the name.
         */
        fun newIntent(
            context: Context,
            viewMode: AddToSharedContactsViewMode,
            numbers: List<NumberData>? = null,
            contact: Contact? = null
        ): Intent = Intent(context, AddToSharedContactsActivity::class.java).apply {
            // The mode enum is stored as Serializable, which onCreate reads back with
            // getSerializableExtra.
            putExtra(EXTRA_VIEW_MODE, viewMode)
            // The list is copied into an ArrayList because the extra API takes one. A null list
            // adds no extra.
            numbers?.let { putParcelableArrayListExtra(EXTRA_NUMBERS, ArrayList(it)) }
            // No extra is added for a null contact, so onCreate receives null for it.
            contact?.let { putExtra(EXTRA_CONTACT, it) }
        }
    }
}
