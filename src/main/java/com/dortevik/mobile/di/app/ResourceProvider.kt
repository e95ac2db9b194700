/*
 * Lets dependent components reach ResourceUtils from the application graph.
 */
package com.dortevik.mobile.di.app

import com.dortevik.mobile.utilities.resource.ResourceUtils

interface ResourceProvider {
    fun resourceProvider(): ResourceUtils
}
