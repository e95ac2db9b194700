/*
 * Ring devices at once, ring them in turn, or forward immediately.
 */
package com.dortevik.android.asl.callflows.v2.domain.models

enum class CallHandlingType {
    RING_SIMULTANEOUSLY,
    RING_IN_SPECIFIC_ORDER,
    FORWARD_IMMEDIATELY
}
