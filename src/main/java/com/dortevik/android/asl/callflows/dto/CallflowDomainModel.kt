package com.dortevik.android.asl.callflows.dto

import com.google.gson.annotations.SerializedName

/**
 * A callflow of the account: its id, name and the numbers that reach it.
 */
data class CallflowDomainModel(
    val id: String,
    val name: String,
    val numbers: List<String>,
    val ownerId: String?
)

/**
 * `{"data":[{"id","name","numbers","owner_id"}]}` as the callflows listing returns it.
 */
data class CallflowsWebModel(
    @SerializedName("data")
    val callflowsList: List<CallflowWebModel>
)

data class CallflowWebModel(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("numbers")
    val numbers: List<String?>?,
    @SerializedName("owner_id")
    val ownerId: String?
)

fun CallflowWebModel.toCallflowsDomainModel(): CallflowDomainModel = CallflowDomainModel(
    id = id.orEmpty(),
    name = name.orEmpty(),
    numbers = numbers.orEmpty().filterNotNull(),
    ownerId = ownerId
)
