package com.dortevik.android.asl.blocklists.domain.interactor

/**
 * Whether a number may be added to the block list, and why not when it may not.
 */
sealed class AbilityToBlock {
    object Allowed : AbilityToBlock()
    data class NotAllowed(val error: AddToBlockListError) : AbilityToBlock()
}
