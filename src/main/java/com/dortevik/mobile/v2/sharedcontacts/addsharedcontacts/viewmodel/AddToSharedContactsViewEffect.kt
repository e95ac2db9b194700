package com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel

import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.AddToSharedContactsError
import com.dortevik.mobile.viewmodelutils.Effect

/**
 * One-off actions of the add to shared contacts screen.
 */
sealed class AddToSharedContactsViewEffect : Effect {
    /**
     * The number was added: the screen returns it to its caller and closes.
     */
    data class SetResultNumberAndCloseEffect(val number: String) : AddToSharedContactsViewEffect()

    /**
     * The picked number can't be shared, for the given reason.
     */
    data class ShowSelectNumberErrorViewEffect(val error: AddToSharedContactsError) : AddToSharedContactsViewEffect()

    /**
     * The request failed.
     */
    object ShowCommonErrorEffect : AddToSharedContactsViewEffect()

    /**
     * The user may no longer edit the shared contacts: the screen closes without a result.
     */
    object CloseEffect : AddToSharedContactsViewEffect()
}
