package com.dortevik.mobile.viewmodelutils

/**
 * Marker for the single state object a [BaseViewModel] publishes through viewStates().
 */
interface ViewState
