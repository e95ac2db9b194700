/*
 * Holds the display data for one messaging box row; count defaults to 0.
 */
package com.dortevik.mobile.ui.messaging

class MessagingBoxVO(
        val title: String,
        val number: String,
        val count: Int = 0
)
