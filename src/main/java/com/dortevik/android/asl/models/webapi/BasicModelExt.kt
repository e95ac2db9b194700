package com.dortevik.android.asl.models.webapi

/**
 * First and last name joined by a space, leaving out a missing part; empty when both are missing.
 */
fun BasicModel.getFullName(): String =
    listOfNotNull(firstName, lastName)
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .joinToString(" ")
