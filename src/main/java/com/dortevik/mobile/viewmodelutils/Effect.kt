package com.dortevik.mobile.viewmodelutils

/**
 * Marker for one-off events a [BaseViewModel] sends through viewEffects().
 */
interface Effect
