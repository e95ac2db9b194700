/*
 * Drives the screen that adds one phone number to the shared contacts under a chosen name.
 * initialize must run first, because viewMode and numbersData are lateinit and almost every other
 * method reads them. Each user event (name typed, number typed, row tapped) stores the raw input,
 * then rebuilds the affected view state fields, above all addEnabled. addEnabled is true only when
 * nothing is processing, a dialable number is selected or entered, and the name is non-blank and
 * not already a shared contact name. addClicked repeats these checks, calls the interactor in
 * viewModelScope, and reports the outcome through view effects.
 */
package com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.AbilityToAddSharedContact
import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.AddToSharedContactsError
import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.EditSharedContactsInteractor
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewEffect.SetResultNumberAndCloseEffect
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewEffect.ShowCommonErrorEffect
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewEffect.ShowSelectNumberErrorViewEffect
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewMode.ENTER_NUMBER
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewMode.SELECT_NUMBER
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.InputNameError.ALREADY_USED
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.NameLabelType.ENTER_NAME
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.NameLabelType.NAME_IN_SHARED_LIST
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.launch

class AddToSharedContactsViewModel : BaseViewModel<AddToSharedContactsViewState>() {

    /**
     * Single source for name-duplicate checks, shareability checks, the add call and the can-edit
     * flow.
     */
    private val interactor = EditSharedContactsInteractor()

    /**
     * Reading viewMode or numbersData before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewMode: AddToSharedContactsViewMode
    /**
     * inputName and inputNumber hold the latest typed text; isAddEnabled and getSelectedNumber
     * read these fields rather than the view state.
     */
    private var inputName: String = ""
    private var inputNumber: String = ""
    private var contactToShare: Contact? = null
    private lateinit var numbersData: List<NumberData>

    private fun getConfigurationManager(): IConfigurationManager {
        return ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
    }

    /**
     * Returns null when the configuration manager has no configuration.
     */
    fun getDialplan(): String? = getConfigurationManager().configuration?.dialplan

    fun initialize(
        mode: AddToSharedContactsViewMode,
        numbers: List<NumberData>?,
        contact: Contact?
    ) {
        this.viewMode = mode
        // A null list becomes empty; in SELECT_NUMBER mode that gives no rows, so add stays
        // disabled.
        this.numbersData = numbers.orEmpty()
        this.contactToShare = contact
        // Anonymous and Unknown contacts have no suggested name, so the name starts empty.
        inputName = contact?.getSuggestedName().orEmpty()
        val numberVOs = prepareNumberVOList(viewMode, this.numbersData, findPreSelectedNumber(viewMode, this.numbersData))
        val nameError = checkInputNameErrors(inputName)
        // isAddEnabled gets processing = false explicitly so it does not read isProcessing from a
        // view state this call has not set yet.
        setViewState(
            AddToSharedContactsViewState(
                nameLabelType = getNameLabelType(viewMode, inputName),
                nameError = nameError,
                showNameHelperText = getNameHelperTextEnabled(viewMode, inputName, nameError),
                enterNumberError = null,
                isNumberInputVisible = getEnterNumberVisible(viewMode),
                numbers = numberVOs,
                addEnabled = isAddEnabled(numberVOs, false),
                isProcessing = false
            )
        )
        // Collection starts only after the first state exists; the collector receives this view
        // model.
        collectCanEditSharedContacts()
    }

    fun getSuggestedSharedContactName(): String? = contactToShare?.getSuggestedName()

    fun nameChanged(name: String) {
        // The field is updated first because isAddEnabled reads inputName, not the argument.
        inputName = name
        val nameError = checkInputNameErrors(name)
        setViewState(
            getViewState().copy(
                nameLabelType = getNameLabelType(viewMode, name),
                nameError = nameError,
                showNameHelperText = getNameHelperTextEnabled(viewMode, name, nameError),
                addEnabled = isAddEnabled(getViewState().numbers)
            )
        )
    }

    fun numberChanged(number: String) {
        inputNumber = number
        // A non-null error both shows under the field and forces addEnabled to false.
        val canBeShared = checkCanBeShared(number)
        setViewState(
            getViewState().copy(
                enterNumberError = canBeShared,
                addEnabled = isAddEnabled() && canBeShared == null
            )
        )
    }

    /**
     * Single-choice selection: for rows [A enabled, B shared and disabled, C enabled] and position
     * 2, A is deselected, B keeps its selection and C is selected. Disabled rows are never
     * deselected. getSelectedNumber skips them, so they never count as the chosen number.
     */
    fun toggleSelectedState(position: Int) {
        val numbersResult = getViewState().numbers.mapIndexed { index, numberVO ->
            when {
                index == position -> numberVO.copy(isSelected = true)
                numberVO.isEnabled -> numberVO.copy(isSelected = false)
                else -> numberVO
            }
        }
        setViewState(
            getViewState().copy(
                numbers = numbersResult,
                addEnabled = isAddEnabled(numbersResult)
            )
        )
    }

    fun addClicked() {
        // The trimmed name is what gets checked and sent.
        val trimmedName = inputName.trim()
        val selectedNumber = getSelectedNumber()
        // Repeats the checks behind addEnabled in case the button fires while disabled.
        if (trimmedName.isBlank() || selectedNumber.isNullOrBlank() || checkInputNameErrors(trimmedName) != null) {
            ASLog.e("AddToSharedContactsViewModel: addClicked: Add option should be disabled")
            return
        }
        // Shareability is checked here in both modes; in SELECT_NUMBER mode it is not checked
        // earlier.
        val canBeShared = checkCanBeShared(selectedNumber)
        if (canBeShared != null) {
            setViewEffect(ShowSelectNumberErrorViewEffect(canBeShared))
            return
        }
        viewModelScope.launch {
            // While processing is true, isAddEnabled returns false, so repeated taps are rejected.
            setViewState(
                getViewState().copy(
                    addEnabled = false,
                    isProcessing = true
                )
            )
            // On success only the close effect is sent; the state stays processing.
            when (interactor.addNumberToSharedContacts(selectedNumber, trimmedName)) {
                is Result.Success -> setViewEffect(SetResultNumberAndCloseEffect(selectedNumber))
                is Result.Failure -> {
                    // isProcessing = false is passed because the view state still says processing
                    // at this point.
                    setViewState(
                        getViewState().copy(
                            addEnabled = isAddEnabled(isProcessing = false),
                            isProcessing = false
                        )
                    )
                    setViewEffect(ShowCommonErrorEffect)
                }
            }
        }
    }

    private fun collectCanEditSharedContacts() {
        viewModelScope.launch {
            interactor.canEditSharedContacts.collect(CanEditSharedContactsCollector(this@AddToSharedContactsViewModel))
        }
    }

    /**
     * The optional list lets toggleSelectedState test its new rows before they are in the view
     * state. The stripping turns "+1 (555) 010-2030" into "+15550102030".
     */
    private fun getSelectedNumber(numbers: List<NumberVO>? = null): String? {
        val selectedNumber = when (viewMode) {
            SELECT_NUMBER -> (numbers ?: getViewState().numbers)
                .firstOrNull { it.isSelected && it.isEnabled }
                ?.numberData?.number
            ENTER_NUMBER -> inputNumber.takeIf { it.isNotBlank() }
        }
        // Keep only dialable characters
        return selectedNumber?.replace(Regex("[^+#*0-9]"), "")
    }

    /**
     * Null arguments fall back to the current view state.
     */
    private fun isAddEnabled(numbers: List<NumberVO>? = null, isProcessing: Boolean? = null): Boolean {
        val processing = isProcessing ?: getViewState().isProcessing
        if (processing) return false
        val number = getSelectedNumber(numbers)
        val name = inputName.takeIf { it.isNotBlank() }
        // Blankness is tested on the untrimmed name, and duplication on the trimmed one.
        return !number.isNullOrBlank() && name != null && checkInputNameErrors(name) == null
    }

    private fun checkCanBeShared(number: String): AddToSharedContactsError? {
        return when (val state = interactor.canBeShared(number)) {
            is AbilityToAddSharedContact.NotAllowed -> state.error
            AbilityToAddSharedContact.Allowed -> null
        }
    }

    private fun checkInputNameErrors(name: String): InputNameError? {
        // Trimming here means " Anna " and "Anna" are checked as the same name.
        return if (interactor.isSharedContactName(name.trim())) ALREADY_USED
        else null
    }

    private fun prepareNumberVOList(
        viewMode: AddToSharedContactsViewMode,
        numbersData: List<NumberData>,
        preSelectedNumber: NumberData?
    ): List<NumberVO> = when (viewMode) {
        // Numbers already shared show as selected but cannot be changed; blocked numbers are
        // disabled.
        SELECT_NUMBER -> numbersData.map {
            NumberVO(
                numberData = it,
                isSelected = it.isSharedNumber || it == preSelectedNumber,
                isEnabled = !it.isBlockedNumber && !it.isSharedNumber
            )
        }
        ENTER_NUMBER -> listOf()
    }

    private fun findPreSelectedNumber(viewMode: AddToSharedContactsViewMode, numbers: List<NumberData>): NumberData? {
        return when (viewMode) {
            // A number is pre-selected only when exactly one is neither shared nor blocked; with
            // zero or several, singleOrNull yields null.
            SELECT_NUMBER -> numbers
                .filter { !it.isSharedNumber && !it.isBlockedNumber }
                .singleOrNull()
            ENTER_NUMBER -> null
        }
    }

    private fun getNameLabelType(viewMode: AddToSharedContactsViewMode, inputName: String): NameLabelType {
        return when {
            // ENTER_NAME is used in ENTER_NUMBER mode or while the name is blank.
            viewMode == ENTER_NUMBER || inputName.isBlank() -> ENTER_NAME
            else -> NAME_IN_SHARED_LIST
        }
    }

    private fun getNameHelperTextEnabled(
        viewMode: AddToSharedContactsViewMode,
        inputName: String,
        inputNameError: InputNameError?
    ): Boolean {
        // The helper text appears only in SELECT_NUMBER mode with a non-blank name that is not
        // already used.
        return viewMode == SELECT_NUMBER && inputName.isNotBlank() && inputNameError == null
    }

    private fun getEnterNumberVisible(viewMode: AddToSharedContactsViewMode): Boolean {
        return viewMode == ENTER_NUMBER
    }

    private fun Contact.getSuggestedName(): String? {
        return when (this) {
            is Contact.Personal -> name
            is Contact.Extension -> name
            is Contact.Shared -> name
            is Contact.Remote -> name
            is Contact.Anonymous, is Contact.Unknown -> null
        }
    }
}
