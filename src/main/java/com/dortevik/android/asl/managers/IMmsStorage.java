package com.dortevik.android.asl.managers;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;

/**
 * Where the media files of messages are kept on the device.
 */
public interface IMmsStorage {

    /**
     * The folder of the media files; created when missing.
     */
    File getMediaFolder();

    /**
     * The file with the name in the media folder, whether it exists or not.
     */
    File getFile(String fileName);

    boolean isFileExist(String fileName);

    /**
     * Writes the bytes to the named file, replacing it. Returns the file, or null when it can't be
     * written.
     */
    @Nullable
    File saveFile(String fileName, byte[] data);

    /**
     * Copies the stream to the named file, replacing it, and closes the stream. Returns the file,
     * or null when it can't be written.
     */
    @Nullable
    File saveFile(String fileName, InputStream data);

    boolean deleteFile(String fileName);
}
