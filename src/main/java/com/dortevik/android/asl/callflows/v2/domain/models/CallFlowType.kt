package com.dortevik.android.asl.callflows.v2.domain.models

/**
 * Which callflows a forwarding destination list shows: any extension, or voicemail boxes.
 */
enum class CallFlowType {
    Extension,
    Voicemail
}
