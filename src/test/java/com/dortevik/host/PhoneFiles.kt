package com.dortevik.host

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The phone's documents app, whose files the system's document picker and gallery hand to the app:
 * each file as a content URI that answers its name, size and type (by its extension) and opens for
 * reading, as a documents provider does.
 */
class PhoneFiles : ContentProvider() {
    companion object {
        private const val AUTHORITY = "com.android.externalstorage.documents"

        private fun folder(): File = File(RuntimeEnvironment.getApplication().cacheDir.parentFile, "phone-files")

        /** Puts a file on the phone and returns the URI that the picker gives for it. */
        fun add(name: String, bytes: ByteArray): Uri {
            Robolectric.setupContentProvider(PhoneFiles::class.java, AUTHORITY)
            File(folder().apply { mkdirs() }, name).writeBytes(bytes)
            return Uri.parse("content://$AUTHORITY/document/${Uri.encode(name)}")
        }
    }

    private fun file(uri: Uri) = File(folder(), uri.lastPathSegment!!)

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        val file = file(uri)
        return MatrixCursor(columns).apply {
            addRow(columns.map { if (it == OpenableColumns.SIZE) file.length() else file.name })
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file(uri).extension) ?: "application/pdf"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
