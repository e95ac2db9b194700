/*
 * Gson shapes of the fax box and fax list responses; every field is nullable because any may be
 * absent.
 */
package com.dortevik.android.asl.faxes.v2.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Fax boxes of the account: `{"data":[{"id","name","owner_id","caller_id"}]}`.
 */
data class FaxBoxesResponse(
    @SerializedName("data")
    val data: List<FaxBoxWebModel?>?
)

/**
 * FaxesRepository drops boxes without an id and treats an empty owner as a shared box.
 */
data class FaxBoxWebModel(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("owner_id")
    val ownerId: String?,
    @SerializedName("caller_id")
    val callerId: String?
)

/**
 * Faxes of a folder: `{"data":[{"id","from_number","from_name","to_number","to_name","created",
 * "pages","status","faxbox_id"}]}`. created is in Gregorian seconds.
 */
data class FaxesResponse(
    @SerializedName("data")
    val data: List<FaxWebModel?>?
)

/**
 * FaxesRepository converts created to milliseconds. The from fields name the contact for inbox
 * faxes, the to fields for sent ones.
 */
data class FaxWebModel(
    @SerializedName("id")
    val id: String?,
    @SerializedName("faxbox_id")
    val faxBoxId: String?,
    @SerializedName("from_number")
    val fromNumber: String?,
    @SerializedName("from_name")
    val fromName: String?,
    @SerializedName("to_number")
    val toNumber: String?,
    @SerializedName("to_name")
    val toName: String?,
    @SerializedName("created")
    val created: Long?,
    @SerializedName("pages")
    val pages: Int?,
    @SerializedName("status")
    val status: String?
)
