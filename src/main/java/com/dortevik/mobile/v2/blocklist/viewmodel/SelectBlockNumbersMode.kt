package com.dortevik.mobile.v2.blocklist.viewmodel

/**
 * What the number picker of the block list does with the numbers ticked in it.
 */
enum class SelectBlockNumbersMode {
    ADD_TO_BLOCK_LIST,
    UNBLOCK
}
