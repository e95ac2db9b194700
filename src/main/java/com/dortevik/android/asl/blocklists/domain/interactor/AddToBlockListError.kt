/*
 * Reasons a number is refused, carried by AbilityToBlock.NotAllowed.
 */
package com.dortevik.android.asl.blocklists.domain.interactor

enum class AddToBlockListError {
    ALREADY_BLOCKED_ERROR,
    SHARED_NUMBER_ERROR,
    COMPANY_NUMBER_ERROR
}
