/*
 * Keeps app state as a persistent manager: initManager adds updates to a shared list and replaces
 * the feature toggles. isFeatureEnabled then answers toggle queries through whichever
 * FeatureToggles was set last.
 */
package com.dortevik.android.asl.appstate

import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.appstate.featuretoggles.FeatureToggles
import com.dortevik.android.asl.managers.Update
import com.dortevik.android.asl.managers.interfaces.IManager

/**
 * Holds the updates to run after a restart and the current feature toggles
 */
class AppStateManager : IManager
{
    val updatesAfterRestart = mutableListOf< Update >()

    var featureToggles = FeatureToggles( emptyList() )

    // Appends rather than replaces, so calling it twice keeps both batches, duplicates included.
    fun initManager(
        updatesList: List< Update >,
        aFeatureToggles: FeatureToggles
    )
    {
        updatesAfterRestart.addAll( updatesList )

        this.featureToggles = aFeatureToggles
    }

    override fun isPersistent() = true

    override fun onCleared()
    {
    }

    fun isFeatureEnabled( feature: Feature ): Boolean {
        return featureToggles.isEnabled( feature )
    }
}
