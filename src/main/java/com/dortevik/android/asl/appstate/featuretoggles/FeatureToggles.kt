/*
 * Answers feature-enabled queries by exact key lookup in a list of enabled keys, and logs that
 * list on creation.
 */
package com.dortevik.android.asl.appstate.featuretoggles

import com.dortevik.android.asl.utils.ASLog

class FeatureToggles( private val featuresList: List<String> )
{
    init
    {
        ASLog.d( "FeatureToggles + Feature list: ${ featuresList.joinToString() }" )
    }

    fun isEnabled( feature: Feature ): Boolean
    {
        return featuresList.contains( feature.key )
    }
}
