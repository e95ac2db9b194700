/*
 * Declares one lookup of a string resource by id, formatted with arguments.
 */
package com.dortevik.mobile.utilities.resource

import androidx.annotation.StringRes

interface ResourceUtils {

	fun getString(@StringRes id: Int, vararg formatArgs: Any): String

}
