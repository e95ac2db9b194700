package com.dortevik.mobile.ui.settings.greetings.custom.list

import com.dortevik.android.asl.voicemail.greetings.domain.GreetingDomainModel

/**
 * A row of the custom greetings list: a greeting, or the loading row shown while the next page
 * loads.
 */
sealed class GreetingItem {
    data class Greeting(val item: GreetingDomainModel) : GreetingItem()
    object Loading : GreetingItem()
}
