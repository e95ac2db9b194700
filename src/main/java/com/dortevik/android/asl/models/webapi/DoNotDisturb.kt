/*
 * Do-not-disturb flag serialized under its property name and off by default.
 */
package com.dortevik.android.asl.models.webapi

data class DoNotDisturb(
    var enabled : Boolean = false
)
