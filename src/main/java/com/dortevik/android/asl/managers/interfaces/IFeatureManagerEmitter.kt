/*
 * Sets feature toggles. Each method takes one Boolean enabled flag for a feature; the messaging
 * templates method also takes separate create, edit and delete permissions.
 */
package com.dortevik.android.asl.managers.interfaces

interface IFeatureManagerEmitter {
    fun enableSharedListEdit(enabled: Boolean)
    fun enableChat(enabled: Boolean)
    fun enableFaxes(enabled: Boolean)
    fun enableRecording(enabled: Boolean)
    fun enableMessaging(enabled: Boolean)
    fun enableRingSpecificOrder(enabled: Boolean)
    fun enableBlockLists(enabled: Boolean)
    fun enableCallScreening(enabled: Boolean)
    fun enableCellular(enabled: Boolean)
    fun enableMessagingTemplates(enabled: Boolean, canCreate: Boolean, canEdit: Boolean, canDelete: Boolean)
}
