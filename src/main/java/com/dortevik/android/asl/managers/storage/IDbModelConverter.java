package com.dortevik.android.asl.managers.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.models.ModelInterface;

/**
 * Maps one kind of model to and from the rows of its SQLite table.
 */
public interface IDbModelConverter {

    /**
     * The column values to write for the model.
     */
    ContentValues convert(ModelInterface model);

    /**
     * Reads the row the cursor is positioned on. The cursor is not moved.
     *
     * @throws DataCorruptedException when a value the model needs is missing
     * @throws EncryptionFailException when an encrypted value can't be decrypted
     */
    ModelInterface convert(Cursor cursor) throws DataCorruptedException, EncryptionFailException;

    /**
     * The WHERE clause, with ? placeholders, and its arguments that select the stored row(s) of
     * the model. Null selects every row of the table.
     */
    Pair<String, String[]> createWhereAndArgs(ModelInterface model);
}
