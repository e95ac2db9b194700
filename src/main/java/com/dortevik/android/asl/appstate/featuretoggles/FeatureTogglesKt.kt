/*
 * Declares a file-private log tag string under JVM class name FeatureTogglesKt.
 */
@file:JvmName( "FeatureTogglesKt" )

package com.dortevik.android.asl.appstate.featuretoggles

private const val LOG_TAG = "FeatureToggles"
