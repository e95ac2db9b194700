package com.dortevik.mobile.viewmodelutils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dortevik.mobile.ui.base.SingleLiveEvent

/**
 * Holds one current view state and a stream of one-off effects.
 *
 * The state is kept in a field, so [viewState] reads back the last value set even before the
 * LiveData has delivered it. Reading it before any value was set throws, so subclasses set an
 * initial state in init. Values set off the main thread are handed to the main thread.
 */
abstract class BaseViewModel<VS : ViewState> : ViewModel() {

    private val viewStatesLiveData = MutableLiveData<VS>()
    private val viewEffectsLiveData = SingleLiveEvent<Effect>()

    private var currentViewState: VS? = null
    private var lastViewEffect: Effect? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    var viewState: VS
        @JvmName("viewStateValue")
        get() = currentViewState
            ?: throw UninitializedPropertyAccessException("viewState is read before it was set")
        @JvmName("viewStateValue")
        set(value) {
            currentViewState = value
            if (isMainThread()) {
                viewStatesLiveData.value = value
            } else {
                mainHandler.post { viewStatesLiveData.value = value }
            }
        }

    var viewEffect: Effect
        @JvmName("viewEffectValue")
        get() = lastViewEffect
            ?: throw UninitializedPropertyAccessException("viewEffect is read before it was set")
        @JvmName("viewEffectValue")
        set(value) {
            lastViewEffect = value
            // Each effect is delivered on its own, so two effects sent from a background thread
            // are not merged the way postValue merges values.
            if (isMainThread()) {
                viewEffectsLiveData.value = value
            } else {
                mainHandler.post { viewEffectsLiveData.value = value }
            }
        }

    open fun viewStates(): LiveData<VS> = viewStatesLiveData

    open fun viewEffects(): SingleLiveEvent<Effect> = viewEffectsLiveData

    fun getViewState(): VS = viewState

    fun setViewState(viewState: VS) {
        this.viewState = viewState
    }

    fun setViewEffect(viewEffect: Effect) {
        this.viewEffect = viewEffect
    }

    private fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
}
