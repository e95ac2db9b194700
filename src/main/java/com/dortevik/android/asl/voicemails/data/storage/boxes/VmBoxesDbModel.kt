/*
 * Describes one voicemail box as a row for SQLite storage in "vmboxes_table", and hands row
 * conversion to VmBoxesConverter. The primary constructor takes an existing database id. The
 * secondary constructor and createEmptyModel build models that have no id yet and use
 * INVALID_VMBOX_ID instead.
 */
package com.dortevik.android.asl.voicemails.data.storage.boxes

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType
import com.dortevik.android.asl.voicemails.domain.models.VmBoxType

class VmBoxesDbModel(
  val dbId: Int,
  val accountLogin: String,
  val extension: String,
  val vmboxId: String,
  val vmBoxNumber: String,
  val ownerId: String,
  var new: Int,
  val total: Int,
  val name: String,
  val boxType: VmBoxType ) : ModelInterface {

  companion object {
    /**
     * Sentinel for "no database id"; getId returns it unchanged for unsaved models.
     */
    const val INVALID_VMBOX_ID: Int = -1
    /**
     * Placeholder model: invalid id, empty strings, zero counts and VmBoxType.UNKNOWN.
     */
    fun createEmptyModel(): VmBoxesDbModel {
      val type = VmBoxType.UNKNOWN
      return VmBoxesDbModel(
        INVALID_VMBOX_ID, "", "", "",
        "", "", 0, 0, "", type)
    }
  }

  /**
   * Builds an unsaved model; a null vmBoxNumber is stored as an empty string, so the field is
   * never null.
   */
  constructor(
    accountLogin: String, extension: String, vmboxId: String, vmBoxNumber: String?,
    ownerId: String, new: Int, total: Int, name: String, boxType: VmBoxType) : this(
    INVALID_VMBOX_ID, accountLogin, extension, vmboxId, vmBoxNumber
    ?: "", ownerId, new, total, name, boxType
  )

  override fun getStorageType(): ModelStorageType {
    return ModelStorageType.SQLITE_DB
  }

  override fun getDbModelConverter(): IDbModelConverter {
    return VmBoxesConverter()
  }

  override fun getId(): Int {
    return dbId
  }

  override fun getDbTable(): String {
    return "vmboxes_table"
  }

  override fun getNamespace(): String {
    return "vmboxes"
  }
}
