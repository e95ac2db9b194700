package com.dortevik.host

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import org.robolectric.Robolectric

/**
 * The phone's contacts provider (ContactsContract), which Robolectric does not have: raw contacts
 * and their data rows in an in-memory SQLite database, read through the Data, Contacts and RawContacts URIs with
 * the columns that Android's provider gives them (each raw contact is its own contact), written
 * through RawContacts and Data inserts and Data updates, for an app that holds the contacts permissions; a change notifies the observers of
 * Contacts.CONTENT_URI, as Android does. [install] registers it with a few contacts of the phone.
 */
class HostContacts : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT, aggregation_mode INTEGER, custom_ringtone TEXT)")
        val dataColumns = (1..15).joinToString { "data$it TEXT" }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, $dataColumns)")
        val name = "(SELECT COALESCE(NULLIF(n.data1, ''), TRIM(COALESCE(n.data2, '') || ' ' || COALESCE(n.data3, ''))) FROM data n " +
            "WHERE n.raw_contact_id = r._id AND n.mimetype = '${StructuredName.CONTENT_ITEM_TYPE}' LIMIT 1)"
        val hasPhone = "EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '${Phone.CONTENT_ITEM_TYPE}')"
        val contact = "r._id AS contact_id, 'key' || r._id AS lookup, $name AS display_name, r.custom_ringtone AS custom_ringtone, " +
            "CAST($hasPhone AS TEXT) AS has_phone_number"
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, $contact FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id")
        db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, $contact FROM raw_contacts r")
        db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r.*, r._id AS contact_id FROM raw_contacts r")
        return true
    }

    /** As Android's provider, it serves only an app that holds [permission]. */
    private fun enforce(permission: String) {
        if (context!!.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("the contacts provider requires $permission")
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        enforce(Manifest.permission.READ_CONTACTS)
        val segments = uri.pathSegments
        return when (segments.firstOrNull()) {
            "data" -> db.query("view_data", projection, selection, args, null, null, sortOrder)
            "raw_contacts" -> db.query("view_raw_contacts", projection, selection, args, null, null, sortOrder)
            // contacts/lookup/{key}[/{id}] and contacts/{id}
            "contacts" -> when {
                segments.getOrNull(1) == "lookup" ->
                    db.query("view_contacts", projection, "lookup = ?", arrayOf(segments[2]), null, null, sortOrder)
                segments.size == 2 -> db.query("view_contacts", projection, "_id = ?", arrayOf(segments[1]), null, null, sortOrder)
                else -> db.query("view_contacts", projection, selection, args, null, null, sortOrder)
            }
            else -> throw IllegalArgumentException("the host's contacts provider does not read $uri")
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        enforce(Manifest.permission.WRITE_CONTACTS)
        val table = when (uri.pathSegments.firstOrNull()) {
            "raw_contacts" -> "raw_contacts"
            "data" -> "data"
            else -> throw IllegalArgumentException("the host's contacts provider does not write $uri")
        }
        val id = db.insertOrThrow(table, "_id", values ?: ContentValues())
        changed()
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        enforce(Manifest.permission.WRITE_CONTACTS)
        val count = when (uri.pathSegments.firstOrNull()) {
            "data" -> {
                // The selection may name the contact's columns (lookup), so the rows are found in the view.
                val where = "_id IN (SELECT _id FROM view_data" + (selection?.let { " WHERE $it" } ?: "") + ")"
                db.update("data", values, where, args)
            }
            // Each raw contact is its own contact here, so there is nothing to join or split.
            "aggregation_exceptions" -> 1
            else -> throw IllegalArgumentException("the host's contacts provider does not update $uri")
        }
        changed()
        return count
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
        throw IllegalArgumentException("the host's contacts provider does not delete $uri")

    override fun getType(uri: Uri): String? = null

    private fun changed() = context!!.contentResolver.notifyChange(ContactsContract.Contacts.CONTENT_URI, null)

    /** Adds a contact of the phone with [name] and its phone [numbers]. */
    fun add(name: String, vararg numbers: String) {
        val raw = db.insertOrThrow("raw_contacts", "_id", ContentValues())
        db.insertOrThrow("data", null, ContentValues().apply {
            put("raw_contact_id", raw); put("mimetype", StructuredName.CONTENT_ITEM_TYPE); put("data1", name)
        })
        numbers.forEach { number ->
            db.insertOrThrow("data", null, ContentValues().apply {
                put("raw_contact_id", raw); put("mimetype", Phone.CONTENT_ITEM_TYPE); put("data1", number)
                put("data2", Phone.TYPE_MOBILE.toString())
            })
        }
        changed()
    }

    /** The names of the phone's contacts with each one's phone numbers. */
    fun contacts(): Map<String, List<String>> {
        val out = linkedMapOf<String, MutableList<String>>()
        db.rawQuery("SELECT display_name, data1 FROM view_data WHERE mimetype = ? ORDER BY _id", arrayOf(Phone.CONTENT_ITEM_TYPE)).use {
            while (it.moveToNext()) out.getOrPut(it.getString(0)) { mutableListOf() }.add(it.getString(1))
        }
        return out
    }

    companion object {
        /** Registers the phone's contacts provider for this test's app, with the phone's few contacts. */
        fun install(): HostContacts =
            Robolectric.setupContentProvider(HostContacts::class.java, ContactsContract.AUTHORITY).apply {
                add("Marco Diaz", "+16175550142")
                add("Lena Brooks", "+16175550177")
                add("Priya Shah", "(617) 555-0163")
            }
    }
}
