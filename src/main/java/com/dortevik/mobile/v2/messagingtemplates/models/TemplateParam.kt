package com.dortevik.mobile.v2.messagingtemplates.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A message template handed back to the composer that asked for one: its name and the text to
 * put in the message.
 */
@Parcelize
data class TemplateParam(
    val name: String,
    val body: String
) : Parcelable
