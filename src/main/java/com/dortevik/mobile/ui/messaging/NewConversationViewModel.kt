/*
 * Exposes contact suggestions for a new conversation as read-only LiveData, filled from a
 * NewConversationInteractor.
 */
package com.dortevik.mobile.ui.messaging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dortevik.android.asl.messaging.conversation.NewConversationInteractor
import com.dortevik.android.asl.messaging.conversation.SuggestionResult

class NewConversationViewModel : ViewModel() {
    private val newConversationInteractor = NewConversationInteractor()
    private val _suggestionContactsLivaData: MutableLiveData<SuggestionResult> = MutableLiveData()

    fun getSuggestionContactsLivaData(): LiveData<SuggestionResult> = _suggestionContactsLivaData

    fun requestSuggestionList() {
        // The interactor runs on the caller's thread. postValue hands the result to the main
        // thread, where a newer posted value replaces one not yet delivered.
        _suggestionContactsLivaData.postValue(newConversationInteractor.getSuggestionList())
    }
}
