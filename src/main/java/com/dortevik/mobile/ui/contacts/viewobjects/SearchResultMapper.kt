/*
 * Turns a contact list into display rows, inserting a Company, Shared or Personal header row
 * before the first contact that qualifies for each, so input order decides where headers land.
 * Three flags track which headers have already been emitted. When isolatedExtensionEnabled is
 * true, the Company and Shared flags start as already shown and contacts holding an extension or
 * shared number are dropped, which leaves only the Personal section.
 */
package com.dortevik.mobile.ui.contacts.viewobjects

import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.NumberModel
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.utilities.resource.ResourceUtils

class SearchResultMapper(
    private val resourceUtils: ResourceUtils,
    private val isolatedExtensionEnabled: Boolean,
) {

    fun mapToViewObjects(
        contacts: List<ContactModel>,
        statuses: UsersPresenceDomainModel
    ) = mutableListOf<SearchResultVO>().also { result ->

        var isolatedExtensionSectionWasShown = isolatedExtensionEnabled
        var sharedSectionWasShown = isolatedExtensionEnabled
        var personalExtensionSectionWasShown = false

        for (contactModel in contacts) {

            // Number type 2: isolated extension
            val isolatedExtensionModel = contactModel.numbers.find {
                it.type == NumberModel.EXTENSION
            }
            // Number type 4: shared line
            val sharedLineModel = lazy {
                contactModel.numbers.find {
                    it.type == NumberModel.SHARED
                }
            }

            // A contact with both an extension and a shared number can emit both headers in one
            // pass. Example with the flag off: A (extension), B (shared), C (neither) gives
            // Company, A, Shared, B, Personal, C, and with the flag on it gives Personal, C.
            if (!isolatedExtensionSectionWasShown && isolatedExtensionModel != null) {
                result.add(
                    SearchResultVO(
                        contactModel = null,
                        presenceStatus = PresenceStatus.EMPTY,
                        groupTitle = resourceUtils.getString(R.string.Company)
                    )
                )
                isolatedExtensionSectionWasShown = true
            }

            if (!sharedSectionWasShown && sharedLineModel.value != null) {
                result.add(
                    SearchResultVO(
                        contactModel = null,
                        presenceStatus = PresenceStatus.EMPTY,
                        groupTitle = resourceUtils.getString(R.string.Shared)
                    )
                )
                sharedSectionWasShown = true
            }

            if (!personalExtensionSectionWasShown
                && isolatedExtensionModel == null
                && sharedLineModel.value == null
            ) {
                result.add(
                    SearchResultVO(
                        contactModel = null,
                        presenceStatus = PresenceStatus.EMPTY,
                        groupTitle = resourceUtils.getString(R.string.Personal)
                    )
                )
                personalExtensionSectionWasShown = true
            }

            if (isolatedExtensionEnabled
                && (isolatedExtensionModel != null || sharedLineModel.value != null)
            ) {
                continue
            }

            // Presence comes from the first number only, and a contact with no numbers gets EMPTY.
            // The extension flag is passed when that first number is an extension.
            val presenceStatus = if (contactModel.numbers.isEmpty()) {
                PresenceStatus.EMPTY
            } else {
                val number = contactModel.numbers[0]
                PresenceStatus.Mapper.toPresenceStatus(
                    statuses.getStatusByPhone(
                        number.number,
                        number.type == NumberModel.EXTENSION
                    )
                )
            }

            result.add(
                SearchResultVO(
                    contactModel = contactModel,
                    presenceStatus = presenceStatus,
                    groupTitle = null
                )
            )
        }
    }
}
