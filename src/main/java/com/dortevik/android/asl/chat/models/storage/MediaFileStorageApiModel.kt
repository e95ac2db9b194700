/*
 * Describes a cached chat media file and maps it to and from rows of the table_chat_media SQLite
 * table. Each row holds a media id, file URI, MIME type, media type and last access time. The
 * nested Converter writes these as ContentValues, reads them from the current cursor row and
 * builds a row filter. The media type is stored by its enum name and parsed back by
 * parseMediaType. A full media file and a thumbnail with the same media id stay separate rows
 * because the filter checks both columns.
 */
package com.dortevik.android.asl.chat.models.storage

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType

class MediaFileStorageApiModel(val mediaId: String, fileUri: String, val mimeType: String,
                               val mediaType: MediaType, val lastAccessTimestamp: Long) :
    ModelInterface {
    val fileUri: String

    override fun getDbTable(): String {
        return "table_chat_media"
    }

    override fun getId(): Int {
        return 0
    }

    override fun getNamespace(): String {
        return "media_file"
    }

    override fun getStorageType(): ModelStorageType {
        return ModelStorageType.SQLITE_DB
    }

    override fun getDbModelConverter(): IDbModelConverter {
        return Converter()
    }

    enum class  MediaType {
        FULL_MEDIA, THUMBNAIL
    }

    init {
        this.fileUri = fileUri
    }

    private class Converter : IDbModelConverter {
        override fun convert(model: ModelInterface?): ContentValues {
            val mediaFileModel = model as MediaFileStorageApiModel
            val values = ContentValues()
            values.put("media_id", mediaFileModel.mediaId)
            values.put("media_file_uri", mediaFileModel.fileUri)
            values.put("mime_type", mediaFileModel.mimeType)
            // Stored by name, so renaming a MediaType constant would make parseMediaType throw on
            // rows written before the rename.
            values.put("media_type", mediaFileModel.mediaType.name)
            values.put("last_access_timestamp", mediaFileModel.lastAccessTimestamp)
            return values
        }

        override fun convert(cursor: Cursor?): ModelInterface {
            // An unusable cursor gives the empty model, but a row whose media_type is neither
            // FULL_MEDIA nor THUMBNAIL throws IllegalArgumentException from parseMediaType.
            return if (cursor != null && !cursor.isClosed && !cursor.isAfterLast && !cursor.isBeforeFirst) {
                MediaFileStorageApiModel(
                    cursor.getString(cursor.getColumnIndex("media_id")),
                    cursor.getString(cursor.getColumnIndex("media_file_uri")),
                    cursor.getString(cursor.getColumnIndex("mime_type")),
                    parseMediaType(
                        cursor.getString(cursor.getColumnIndex("media_type"))
                    ),
                    cursor.getLong(cursor.getColumnIndex("last_access_timestamp"))
                )
            } else newEmptyModel()
        }

        override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>>? {
            val mediaFileModel = model as MediaFileStorageApiModel
            // This never returns null, so even the empty model yields a filter: media_id "" and
            // media_type FULL_MEDIA.
            return Pair("media_id =? AND media_type =?",
                    arrayOf(mediaFileModel.mediaId, mediaFileModel.mediaType.name)
            )
        }
    }
    companion object {
        /**
         * Matches names exactly and is case-sensitive, so "thumbnail" in lower case falls through
         * to the exception.
         */
        private fun parseMediaType(mediaTypeName: String): MediaType {
            return when (mediaTypeName) {
                "FULL_MEDIA" -> {
                    MediaType.FULL_MEDIA
                }
                "THUMBNAIL" -> {
                    MediaType.THUMBNAIL
                }
                else -> {
                    throw IllegalArgumentException("Could not parse media type")
                }
            }
        }

        fun newEmptyModel(): MediaFileStorageApiModel {
            return MediaFileStorageApiModel("", "", "", MediaType.FULL_MEDIA, 0)
        }
    }
}
