/*
 * Gson model of a callflow listing, with helpers that convert one entry into either the general or
 * the fax-box domain model; callFlowsList is the filtered entry point the repository maps over.
 */
package com.dortevik.android.asl.callflows.v2.data.api.models

import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.FaxBoxCallflowDomainModel
import com.google.gson.annotations.SerializedName

/**
 * Callflows as listed: `{"data":[{"id","name","numbers","owner_id","type"}]}`.
 */
data class CallFlowsResponse(
    @SerializedName("data")
    val data: List<CallFlow?>?
) {
    /**
     * Drops null entries and entries whose id is null or empty. Example: [null, {"id":""},
     * {"id":"a"}] leaves only "a".
     */
    val callFlowsList: List<CallFlow>
        get() = data.orEmpty().filterNotNull().filter { !it.id.isNullOrEmpty() }

    data class CallFlow(
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("numbers")
        val numbers: List<String?>?,
        @SerializedName("owner_id")
        val ownerId: String?,
        @SerializedName("type")
        val type: String?
    ) {
        /**
         * Null name, id and type become empty strings, null numbers are removed, and ownerId stays
         * nullable.
         */
        fun parseUserCallFlow(): CallFlowDomainModel = CallFlowDomainModel(
            id = id.orEmpty(),
            name = name.orEmpty(),
            numbers = numbers.orEmpty().filterNotNull(),
            ownerId = ownerId,
            type = type.orEmpty()
        )

        /**
         * Same conversion, without the type.
         */
        fun parseFaxBoxCallFlow(): FaxBoxCallflowDomainModel = FaxBoxCallflowDomainModel(
            id = id.orEmpty(),
            name = name.orEmpty(),
            numbers = numbers.orEmpty().filterNotNull(),
            ownerId = ownerId
        )
    }
}
