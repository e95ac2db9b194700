/*
 * Resolves every file name to a file directly inside the media folder and writes byte arrays or
 * streams there, returning null instead of throwing when a write fails. The folder is looked up,
 * and created if missing, on every call, so when external storage is unavailable the next call
 * falls back to internal storage.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.android.asl.utils.ASLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps message media in the app's media folder on external storage (internal storage when there
 * is none), in an optional subfolder.
 */
public class MmsStorage implements IMmsStorage {

    private static final String LOG_TAG = "MmsStorage: ";
    private static final String MEDIA_FOLDER = "messaging_media";
    private static final int BUFFER_SIZE = 8192;

    private final Context mContext;
    private final String mSubFolder;

    public MmsStorage(@NonNull Context context, @Nullable String subFolder) {
        // The application context is kept, so no activity is held by storage that may outlive it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSubFolder = subFolder != null ? subFolder : "";
    }

    @Override
    public File getMediaFolder() {
        File root = mContext.getExternalFilesDir(null);
        if (root == null) {
            root = mContext.getFilesDir();
        }
        File folder = new File(root, MEDIA_FOLDER);
        if (!TextUtils.isEmpty(mSubFolder)) {
            folder = new File(folder, mSubFolder);
        }
        // A failed mkdirs is only logged; the folder is returned anyway, and writes into it then
        // fail and return null.
        if (!folder.exists() && !folder.mkdirs()) {
            ASLog.e(LOG_TAG + "can't create " + folder);
        }
        return folder;
    }

    @Override
    public File getFile(String fileName) {
        // getName drops any directory part, so "a/b/c.jpg" and "/x/c.jpg" both map to "c.jpg" in
        // the media folder; equal names share one file.
        return new File(getMediaFolder(), new File(fileName).getName());
    }

    @Override
    public boolean isFileExist(String fileName) {
        return !TextUtils.isEmpty(fileName) && getFile(fileName).exists();
    }

    @Nullable
    @Override
    public File saveFile(String fileName, byte[] data) {
        File file = getFile(fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (IOException e) {
            ASLog.e(LOG_TAG + "can't write " + file, e);
            // The partial file is removed, so a failed write leaves no truncated file that
            // isFileExist would report.
            file.delete();
            return null;
        }
    }

    @Nullable
    @Override
    public File saveFile(String fileName, InputStream data) {
        File file = getFile(fileName);
        // The input stream is closed here together with the output, even on failure.
        try (InputStream in = data; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException e) {
            ASLog.e(LOG_TAG + "can't write " + file, e);
            file.delete();
            return null;
        }
    }

    @Override
    public boolean deleteFile(String fileName) {
        File file = getFile(fileName);
        // A file that is already missing counts as deleted.
        return !file.exists() || file.delete();
    }
}
