package com.dortevik.android.asl.faxes.v2.interactor.models.sending

/**
 * The sender as printed on a fax cover page. activeFaxNumber is the number the fax goes out
 * from, one of faxNumbers.
 */
data class Sender(
    val name: String,
    val faxNumbers: List<String>,
    var activeFaxNumber: String,
    var address: String,
    var company: String,
    var footNotes: String
)
