/*
 * Helpers shared by DID selectors: checkDids throws IllegalArgumentException on an empty list, and
 * sortList returns a sorted copy without changing its input.
 */
package com.dortevik.android.asl.managers.messaging

class DidSelectorCommon {

    companion object {

        @JvmStatic
        fun checkDids(dids: List<String>) {
            if (dids.isEmpty()) {
                throw java.lang.IllegalArgumentException("List of DIDs should not be empty.")
            }
        }

        @JvmStatic
        fun sortList(numbersList: List<String>): List<String> = numbersList.toMutableList().also { it.sort() }

    }

}
