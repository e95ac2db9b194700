/*
 * Runs each add, fetch and server delete of message media inside a job built for the current DID,
 * so callers of adding and fetching learn results only through their callbacks. Adding chains
 * processor choice by mimetype, thumbnail and media preparation, saving through the storage,
 * recording in the library wrapper and uploading through the repository, and any failure ends the
 * chain with one error callback. Fetching uses the file Uri stored in the library record and
 * downloads only when that file is not on disk, then writes the new Uri back into the record. Each
 * local delete removes a record's files before the record itself, and the file helpers convert
 * between file Uris, bare media file names and content Uris.
 */
package com.dortevik.android.asl.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dortevik.android.asl.executor.JobRunnable;
import com.dortevik.android.asl.managers.interfaces.IMessagingBridge;
import com.dortevik.android.asl.multimedia.IMmsMediaProcessor;
import com.dortevik.android.asl.multimedia.MmsProcessorFactory;
import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.multimedia.models.MediaDomainModel;
import com.dortevik.android.asl.multimedia.repository.MediaRepository;
import com.dortevik.android.asl.multimedia.results.CompressionResult;
import com.dortevik.android.asl.multimedia.web.errors.UploadError;
import com.dortevik.android.asl.multimedia.web.errors.WebError;
import com.dortevik.android.asl.multimedia.web.results.DeleteResult;
import com.dortevik.android.asl.multimedia.web.results.DownloadResult;
import com.dortevik.android.asl.multimedia.web.results.UploadResult;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.messaging.MessageMedia;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Media (MMS) of messages. An added file gets a local id at once; a job of the current DID then
 * makes its thumbnail, compresses it to the size the server takes, stores both, records the media
 * in the messaging library and uploads it, after which the media carries the server's id. Media of
 * received messages is downloaded on first use and kept. Callbacks are called on the job thread.
 */
public class MmsController {

    private static final String LOG_TAG = "MmsController: ";
    /**
     * Job tags passed to createMessagingBuilder, one for each kind of work.
     */
    private static final String TAG_ADD_MEDIA = "mms-add-media";
    private static final String TAG_GET_MEDIA = "mms-get-media";
    private static final String TAG_DELETE_MEDIA = "mms-delete-media";
    /**
     * Added to a media's id to name its thumbnail file, so the media "abc" and its thumbnail are
     * stored side by side as "abc.<ext>" and "abc_thumb.<ext>".
     */
    private static final String THUMBNAIL_SUFFIX = "_thumb";
    /**
     * Added to the package name to form the FileProvider authority that getUriForFile needs.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";
    /**
     * Extension used when the mimetype is null or MimeTypeMap knows no extension for it.
     */
    private static final String DEFAULT_EXTENSION = "bin";
    /**
     * Recorded as the type of every thumbnail, whatever the source media is; the thumbnail
     * result's own mimetype is not read.
     */
    private static final String THUMBNAIL_MIMETYPE = "image/jpeg";

    private final Context mContext;
    private final MessagingBridgeUtils mBridgeUtils;
    private final IMessagingBridge mBridge;
    /**
     * Holds the media records by id and by thread; the file Uris stored in them decide whether a
     * fetch needs a download.
     */
    private final IMessagingLibraryWrapper mLibraryWrapper;
    /**
     * Writes and resolves files by bare name inside the media folder.
     */
    private final IMmsStorage mStorage;
    private final MediaRepository mMediaRepository;
    private final MmsProcessorFactory mProcessorFactory;

    public MmsController(@NonNull Context context,
                         @NonNull MessagingBridgeUtils bridgeUtils,
                         @NonNull IMessagingBridge bridge,
                         @NonNull IMessagingLibraryWrapper libraryWrapper,
                         @NonNull IMmsStorage storage,
                         @NonNull MediaRepository mediaRepository,
                         @NonNull MmsProcessorFactory processorFactory) {
        mContext = context;
        mBridgeUtils = bridgeUtils;
        mBridge = bridge;
        mLibraryWrapper = libraryWrapper;
        mStorage = storage;
        mMediaRepository = mediaRepository;
        mProcessorFactory = processorFactory;
    }

    // region adding media

    /**
     * Starts adding the file to the thread's next message and returns the media's local id, or
     * null when no messaging number is selected.
     */
    @Nullable
    public String addMediaFile(@NonNull Uri uri, @NonNull ThreadIdentifier threadIdentifier,
                               @NonNull AddMediaCallback callback) {
        // Made before the job is queued, so it can be returned at once and matched against later
        // callbacks; it also names the stored files and is the record's id until the upload
        // reports a server id.
        final String localId = UUID.randomUUID().toString();
        // The lambda receives the DID, which the runnable captures, so every step of this add uses
        // the same DID; a false result means no job was started.
        boolean started = mBridge.performDidJob(did -> mBridgeUtils.createMessagingBuilder(TAG_ADD_MEDIA, did)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        addMedia(localId, uri, threadIdentifier, did, callback);
                    }

                    @Override
                    public void onJobFinish() {
                    }
                })
                .build());
        return started ? localId : null;
    }

    /**
     * Each run ends either with mediaCompressError, or with mediaCompressed followed by one upload
     * callback. The record is added to the library before uploading, so after a failed upload the
     * library still holds the media under its local id.
     */
    private void addMedia(String localId, Uri uri, ThreadIdentifier threadIdentifier, String did,
                          AddMediaCallback callback) {
        // Null when neither the provider nor the extension gives a type; the factory gets the
        // value as it is.
        String mimetype = getMimeType(uri);
        IMmsMediaProcessor processor = mProcessorFactory.getProcessor(mimetype);

        // The thumbnail is optional: media without one (documents, audio) is sent without it.
        File thumbnailFile = null;
        MessageMedia.Data thumbnailData = null;
        CompressionResult thumbnail = processor.prepareThumbnail(uri, mContext);
        // A failed or empty thumbnail only skips the thumbnail; preparing the media goes on.
        if (thumbnail.isSuccessful() && thumbnail.getStream() != null) {
            thumbnailFile = mStorage.saveFile(localId + THUMBNAIL_SUFFIX + "." + getExtension(THUMBNAIL_MIMETYPE),
                    thumbnail.getStream().toByteArray());
            // saveFile returns null when the write fails; the media then goes on without thumbnail
            // data and mediaThumbnailReady is not called.
            if (thumbnailFile != null) {
                thumbnailData = new MessageMedia.Data(Uri.fromFile(thumbnailFile).toString(), THUMBNAIL_MIMETYPE,
                        getExtension(THUMBNAIL_MIMETYPE), thumbnailFile.length());
                callback.mediaThumbnailReady(localId, Uri.fromFile(thumbnailFile));
            }
        }
        // Closed whether or not it succeeded; its bytes have already been copied into the file.
        thumbnail.close();

        CompressionResult media = processor.prepareMedia(uri, mContext);
        if (!media.isSuccessful() || media.getStream() == null) {
            media.close();
            // COMPRESSION_INTERNAL stands in when the failed result carries no error of its own.
            callback.mediaCompressError(localId, media.getError() != null
                    ? media.getError() : CompressionError.COMPRESSION_INTERNAL);
            return;
        }
        // Compression may change the format, so the mimetype the result reports wins; when it
        // reports none, the source type is kept. For example, a source of "image/png" with an
        // empty result mimetype gives the extension "png", and with no type at all the file ends
        // in "bin".
        String mediaMimetype = !TextUtils.isEmpty(media.getMimetype()) ? media.getMimetype() : mimetype;
        String extension = getExtension(mediaMimetype);
        File mediaFile = mStorage.saveFile(localId + "." + extension, media.getStream().toByteArray());
        media.close();
        // A failed write ends the add with FAIL_SAVE_FILE before anything is recorded in the
        // library.
        if (mediaFile == null) {
            callback.mediaCompressError(localId, CompressionError.FAIL_SAVE_FILE);
            return;
        }
        // Runs on the saved copy, before its size is read for the record.
        processor.applyAttributes(uri, mContext, mediaFile);

        // The record keeps the local id, the saved file as a file Uri string, the type, the
        // extension and the file's size on disk.
        MessageMedia messageMedia = new MessageMedia(localId,
                new MessageMedia.Data(Uri.fromFile(mediaFile).toString(), mediaMimetype, extension, mediaFile.length()),
                thumbnailData);
        // Recorded before mediaCompressed, so a handler that reads the library finds the media.
        mLibraryWrapper.addMedia(threadIdentifier, messageMedia);
        callback.mediaCompressed(messageMedia);

        // Runs in the same job, with the same DID.
        upload(messageMedia, mediaFile, thumbnailFile, did, callback);
    }

    /**
     * Builds the domain model from the data just recorded and reports exactly one result. A
     * success with a non-empty server id goes to the library and mediaUploaded. Otherwise a web
     * error is reported first, then an upload error, and NULL_DATA when the result carries
     * neither; for example, a result marked successful with an empty media id and no errors gives
     * NULL_DATA.
     */
    private void upload(MessageMedia messageMedia, File mediaFile, @Nullable File thumbnailFile, String did,
                        AddMediaCallback callback) {
        String localId = messageMedia.getId();
        MessageMedia.Data thumbnail = messageMedia.getThumbnail();
        MediaDomainModel model = new MediaDomainModel(localId, toDomainData(messageMedia.getMedia()),
                thumbnail != null ? toDomainData(thumbnail) : null);
        String username = mBridgeUtils.getUserName();
        // thumbnailFile is non-null exactly when thumbnail data was recorded, so file and data
        // always travel together; a null user name is sent as an empty string.
        UploadResult result = mMediaRepository.uploadMedia(model, did, mediaFile,
                thumbnail != null ? thumbnailFile : null, username != null ? username : "");
        if (result.isSuccessful() && !TextUtils.isEmpty(result.getMediaId())) {
            mLibraryWrapper.updateMediaId(localId, result.getMediaId());
            callback.mediaUploaded(localId, result.getMediaId());
        } else if (result.getWebError() != null) {
            callback.mediaUploadError(localId, result.getWebError());
        } else {
            callback.mediaUploadError(localId, result.getUploadError() != null
                    ? result.getUploadError() : UploadError.NULL_DATA);
        }
    }

    /**
     * Null mimetype and extension become empty strings; the size is copied as it is.
     */
    private static MediaDomainModel.Data toDomainData(MessageMedia.Data data) {
        return new MediaDomainModel.Data(
                data.getMimeType() != null ? data.getMimeType() : "",
                data.getExtension() != null ? data.getExtension() : "",
                data.getSize());
    }

    // endregion

    // region getting media

    public void getFullMedia(@NonNull String mediaId, @NonNull GetMediaCallback callback) {
        getMedia(mediaId, MessageMedia.Type.MEDIA, callback);
    }

    public void getMediaThumbnail(@NonNull String mediaId, @NonNull GetMediaCallback callback) {
        getMedia(mediaId, MessageMedia.Type.THUMBNAIL, callback);
    }

    /**
     * Delivers the stored file at once from the job, downloading it first when it is not on the
     * device yet.
     */
    private void getMedia(String mediaId, MessageMedia.Type type, GetMediaCallback callback) {
        // Uses the same job pattern as adding media; the DID passed to the lambda is also the one
        // used for downloading.
        boolean started = mBridge.performDidJob(did -> mBridgeUtils.createMessagingBuilder(TAG_GET_MEDIA, did)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        loadMedia(mediaId, type, did, callback);
                    }

                    @Override
                    public void onJobFinish() {
                    }
                })
                .build());
        if (!started) {
            // No job means no later callback, so the error is reported at once, on the caller's
            // thread.
            callback.onMediaError(mediaId, WebError.UNABLE_CONNECTION);
        }
    }

    private void loadMedia(String mediaId, MessageMedia.Type type, String did, GetMediaCallback callback) {
        MessageMedia messageMedia = mLibraryWrapper.getMedia(mediaId);
        // Without a record, or without data of the asked type, there is nothing to download from;
        // this is reported as UNABLE_CONNECTION.
        if (messageMedia == null || messageMedia.getMedia(type) == null) {
            ASLog.w(LOG_TAG + "no " + type + " known for media " + mediaId);
            callback.onMediaError(mediaId, WebError.UNABLE_CONNECTION);
            return;
        }
        MessageMedia.Data data = messageMedia.getMedia(type);
        // A record not downloaded yet has no file Uri; getFileFromUri then returns null and the
        // code below downloads it.
        File stored = getFileFromUri(data.getFileUri() != null ? Uri.parse(data.getFileUri()) : null);
        // Existence is checked, so a record whose file was deleted from disk is downloaded again.
        if (stored != null && stored.exists()) {
            callback.onMediaReady(mediaId, Uri.fromFile(stored));
            return;
        }

        MessageMedia.Data thumbnail = messageMedia.getThumbnail();
        MediaDomainModel model = new MediaDomainModel(mediaId, toDomainData(messageMedia.getMedia()),
                thumbnail != null ? toDomainData(thumbnail) : null);
        // The library's thumbnail type maps to the domain thumbnail type and every other type to
        // MEDIA.
        MediaDomainModel.MediaType mediaType = type == MessageMedia.Type.THUMBNAIL
                ? MediaDomainModel.MediaType.THUMBNAIL : MediaDomainModel.MediaType.MEDIA;
        DownloadResult result = mMediaRepository.downloadMedia(model, mediaType, did);
        if (!result.isSuccessful() || result.getInputStream() == null) {
            callback.onMediaError(mediaId, result.getWebError() != null ? result.getWebError() : WebError.UNABLE_CONNECTION);
            return;
        }
        // The record's extension is used first, then the one for its mimetype, then "bin".
        String extension = !TextUtils.isEmpty(data.getExtension()) ? data.getExtension() : getExtension(data.getMimeType());
        // Uses the same naming as adding media: media "m1" with extension "mp4" is stored as
        // "m1.mp4", and its thumbnail with "jpg" as "m1_thumb.jpg".
        String fileName = mediaId + (type == MessageMedia.Type.THUMBNAIL ? THUMBNAIL_SUFFIX : "") + "." + extension;
        // This saveFile closes the download stream itself.
        File file = mStorage.saveFile(fileName, result.getInputStream());
        if (file == null) {
            // Any failed write is reported as INSUFFICIENT_STORAGE.
            callback.onMediaError(mediaId, WebError.INSUFFICIENT_STORAGE);
            return;
        }
        // The new Uri is set on the data and the whole record is written back, so the next call
        // finds the file and skips the download.
        data.setFileUri(Uri.fromFile(file).toString());
        mLibraryWrapper.updateMedia(messageMedia);
        callback.onMediaReady(mediaId, Uri.fromFile(file));
    }

    // endregion

    // region deleting media

    /**
     * Deletes the media from the server, then from the device.
     */
    public void deleteMedia(@NonNull List<String> mediaIds) {
        // An empty list queues no job.
        if (mediaIds.isEmpty()) {
            return;
        }
        mBridge.performDidJob(did -> mBridgeUtils.createMessagingBuilder(TAG_DELETE_MEDIA, did)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        // Ids are deleted on the server one at a time; a failure is only logged
                        // and the loop goes on.
                        for (String mediaId : mediaIds) {
                            DeleteResult result = mMediaRepository.deleteMedia(mediaId, did);
                            if (!result.isSuccessful()) {
                                ASLog.w(LOG_TAG + "server delete of media " + mediaId + " failed: " + result.getWebError());
                            }
                        }
                        // Runs after all server attempts, whatever their results, so media whose
                        // server delete failed is still removed from the device and the library.
                        deleteMediaLocally(mediaIds);
                    }

                    @Override
                    public void onJobFinish() {
                    }
                })
                .build());
    }

    /**
     * Deletes the media's files and its record in the messaging library.
     */
    public void deleteMediaLocally(@Nullable List<String> mediaIds) {
        if (mediaIds == null) {
            return;
        }
        for (String mediaId : mediaIds) {
            if (TextUtils.isEmpty(mediaId)) {
                continue;
            }
            // The record is read before it is deleted because the file Uris come from it; when no
            // record exists, no files are deleted, but the library delete is still called.
            MessageMedia messageMedia = mLibraryWrapper.getMedia(mediaId);
            deleteFiles(messageMedia);
            mLibraryWrapper.deleteMedia(mediaId);
        }
    }

    public void deleteMediaLocallyByThreadIds(@Nullable List<ThreadIdentifier> threadIdentifiers) {
        if (threadIdentifiers == null) {
            return;
        }
        for (ThreadIdentifier threadIdentifier : threadIdentifiers) {
            // The files of each media in the thread are deleted first, then all of the thread's
            // records in one call.
            List<MessageMedia> media = mLibraryWrapper.getMediaForThreadId(threadIdentifier);
            if (media != null) {
                for (MessageMedia messageMedia : media) {
                    deleteFiles(messageMedia);
                }
            }
            mLibraryWrapper.deleteMediaForThreadId(threadIdentifier);
        }
    }

    private void deleteFiles(@Nullable MessageMedia messageMedia) {
        if (messageMedia == null) {
            return;
        }
        // Looping over every type covers both the media file and the thumbnail file; Uris that are
        // not file Uris resolve to null and are skipped.
        for (MessageMedia.Type type : MessageMedia.Type.values()) {
            MessageMedia.Data data = messageMedia.getMedia(type);
            File file = data != null && data.getFileUri() != null ? getFileFromUri(Uri.parse(data.getFileUri())) : null;
            if (file != null && file.exists() && !file.delete()) {
                ASLog.w(LOG_TAG + "can't delete " + file);
            }
        }
    }

    // endregion

    // region files

    /**
     * A new, empty file for the camera to write the media of the mimetype into, as a content Uri
     * other apps can write to; null when it can't be created.
     */
    @Nullable
    public Uri createNewMediaFile(@NonNull String mimetype) {
        // The name comes from the current time: "video/mp4" gives "capture_<millis>.mp4". A file
        // that already exists is reused.
        File file = mStorage.getFile("capture_" + System.currentTimeMillis() + "." + getExtension(mimetype));
        try {
            // createNewFile may also throw IOException, which the catch turns into null.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return getContentUriFromFileUri(Uri.fromFile(file));
        } catch (Exception e) {
            ASLog.e(LOG_TAG + "can't create a media file", e);
            return null;
        }
    }

    /**
     * The content Uri through which other apps can open the file.
     */
    public Uri getContentUriFromFileUri(@NonNull Uri fileUri) {
        // Uris that are neither file Uris nor bare names, such as content Uris, are returned
        // unchanged.
        File file = getFileFromUri(fileUri);
        if (file == null) {
            return fileUri;
        }
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths; here that reaches the caller, while createNewMediaFile catches it.
        return FileProvider.getUriForFile(mContext, mContext.getPackageName() + FILE_PROVIDER_SUFFIX, file);
    }

    /**
     * The type of the content: what its provider reports, else what its extension says.
     */
    @Nullable
    public String getMimeType(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        String mimetype = null;
        // Only content Uris are sent to the resolver; file Uris go straight to the extension
        // lookup.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimetype = mContext.getContentResolver().getType(uri);
        }
        if (TextUtils.isEmpty(mimetype)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (!TextUtils.isEmpty(extension)) {
                // Lowercased because the map's keys are lowercase: "PHOTO.JPG" gives "JPG", then
                // "jpg", then "image/jpeg".
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            }
        }
        return mimetype;
    }

    /**
     * Whether the file (a path, a file Uri or a media file name) exists.
     */
    public boolean isFileExist(@Nullable String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = getFileFromUri(Uri.parse(fileName));
        return (file != null && file.exists()) || mStorage.isFileExist(fileName);
    }

    public String getOomaMediaFolder() {
        // The storage creates the folder when it is missing.
        return mStorage.getMediaFolder().getAbsolutePath();
    }

    /**
     * The file of a file Uri or a media file name; null for other Uris.
     */
    @Nullable
    public File getFileFromUri(@Nullable Uri fileUri) {
        if (fileUri == null) {
            return null;
        }
        String scheme = fileUri.getScheme();
        // A string with no scheme is a bare path: an absolute path is used as it is, while a
        // relative one is looked up by its last name part in the media folder, so "sub/abc.jpg"
        // resolves to "abc.jpg" there.
        if (scheme == null) {
            String path = fileUri.getPath();
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            File file = new File(path);
            return file.isAbsolute() ? file : mStorage.getFile(path);
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme) && fileUri.getPath() != null) {
            return new File(fileUri.getPath());
        }
        return null;
    }

    /**
     * "image/png" gives "png"; a null or unknown mimetype gives "bin".
     */
    private static String getExtension(@Nullable String mimetype) {
        String extension = mimetype != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype) : null;
        return !TextUtils.isEmpty(extension) ? extension : DEFAULT_EXTENSION;
    }

    // endregion
}
