/*
 * Implements ResourceUtils as one injected singleton that resolves strings through the application
 * Context's resources.
 */
package com.dortevik.mobile.utilities.resource

import android.content.Context

import androidx.annotation.StringRes

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ResourceUtilsImpl @Inject constructor(
	private val appContext: Context,
) : ResourceUtils {

	/**
	 * The format arguments are spread into Resources.getString, which fills the string's
	 * placeholders.
	 */
	override fun getString(@StringRes id: Int, vararg formatArgs: Any): String =
		appContext.resources.getString(id, *formatArgs)

}
