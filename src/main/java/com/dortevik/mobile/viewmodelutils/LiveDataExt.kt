package com.dortevik.mobile.viewmodelutils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Sets the value of a LiveData that is exposed as read-only but created as MutableLiveData. Must
 * run on the main thread, like MutableLiveData.setValue.
 */
infix fun <T> LiveData<T>.set(value: T) {
    (this as MutableLiveData<T>).value = value
}

/**
 * Posts a value to a LiveData that is exposed as read-only but created as MutableLiveData. Safe
 * from any thread; values posted before the main thread runs are merged into the last one.
 */
fun <T> LiveData<T>.postValue(value: T?) {
    (this as MutableLiveData<T>).postValue(value)
}

/**
 * Emits Unit on an event stream. Must run on the main thread.
 */
fun LiveData<Unit>.notify() {
    this set Unit
}

/**
 * Emits Unit on the main thread from any thread. Unlike postValue, every call is delivered.
 */
fun LiveData<Unit>.notifyOnMain() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        notify()
    } else {
        Handler(Looper.getMainLooper()).post { notify() }
    }
}
