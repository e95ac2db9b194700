/*
 * Runs the message composer's attachments and sending. Picking or capturing a file registers it
 * with the messaging manager, which then reports thumbnail, compression, upload and error events
 * through mAddMediaCallback. Each event first updates the shared ComposerMediaKeeper in a
 * runnable's presenter task, and then updates the attached view in its view task. Sending takes
 * the keeper's uploaded media ids plus the trimmed text, and the send button state is worked out
 * from the keeper and the last typed text. attach must come before any view call, and detach nulls
 * the view.
 */
package com.dortevik.mobile.ui.messaging.multimedia.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.dortevik.android.asl.errorhandling.domain.Result;
import com.dortevik.android.asl.managers.AddMediaCallback;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingManager;
import com.dortevik.android.asl.multimedia.MultimediaSupportMimetypes;
import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.multimedia.web.errors.UploadError;
import com.dortevik.android.asl.multimedia.web.errors.WebError;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.asl.utils.IThreadScheduler;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.MessageMedia;
import com.dortevik.android.messaging.ThreadIdentifier;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.mobile.ui.messaging.MessagingHelper;
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType;
import com.dortevik.mobile.ui.messaging.multimedia.MultimediaHelper;
import com.dortevik.mobile.ui.messaging.multimedia.errors.AddMediaError;
import com.dortevik.mobile.ui.messaging.multimedia.web.UiWebError;

import java.util.Collections;
import java.util.List;

class MessagesPresenter extends BaseMultimediaPresenter implements IMessagesPresenter {
    private static final String LOG_TAG = "MessagesPresenter:";
    private IMessagesView mMessagesView;
    private IComposerMediaKeeper mComposerMediaKeeper;
    /**
     * Set when a selection fails while no view is attached, so attach can still show the error;
     * onMediaSelectionFailed clears it once the error has been shown.
     */
    private boolean mFailedToSelectFile;
    /**
     * URI of the file created for the capture app, kept between handleRecordNewMedia and
     * newMediaFileCaptured, which consumes it and resets it to null.
     */
    private Uri mRecordNewMediaUri;
    /**
     * Trimmed composer text, null until the first messageTextChanged; TextUtils.isEmpty treats
     * null and "" alike, so both block a text-only send.
     */
    private String mMessageText;

    MessagesPresenter(IThreadScheduler scheduler, IComposerMediaKeeper mediaKeeper, IMultimediaErrorExtractor mediaErrorExtractor) {
        super(scheduler, mediaErrorExtractor);
        mComposerMediaKeeper = mediaKeeper;
    }

    @Override
    public void attach(IMessagesView messagesView) {
        // The view is stored first because both following calls reach mMessagesView.
        this.mMessagesView = messagesView;

        checkIsFileSelectionError();
        invalidateViews();
    }

    /**
     * Replays every keeper entry onto a newly attached view, so attachments added or progressed
     * while detached still appear with their current state.
     */
    private void invalidateViews() {
        runOnUiThread(new UIRunnable(this) {
            List<ComposerMediaData> mediaDataList;

            @Override
            public void executePresenterTask() {
                // Snapshot taken in the presenter task; the view task iterates this field, so it
                // depends on this assignment having happened.
                mediaDataList = mComposerMediaKeeper.getMediaData();
            }

            @Override
            public void executeViewTask() {
                for (ComposerMediaData data : mediaDataList) {
                    MessagesPresenter.this.invalidateView(data.getId(), data.getState(), data.getThumbnailUri(), data.getMimetype());
                }
            }
        });
    }

    /**
     * Draws one attachment from stored state. A null thumbnail becomes Uri.EMPTY, and only
     * UPLOADED marks it ready. STARTED and UPLOADED refresh the send button, the thumbnail and
     * compressed states need nothing more, and WEB_ERROR re-reads the UiWebError saved by the
     * web-error callback.
     */
    private void invalidateView(String mediaId, ComposerMediaData.MediaState mediaState, Uri thumbnailUri, String mimetype) {
        Uri thumbnailToShow = (thumbnailUri == null) ? Uri.EMPTY : thumbnailUri;
        boolean isMediaReadyToSend = mediaState == ComposerMediaData.MediaState.UPLOADED;
        mMessagesView.showAttachment(mediaId, MediaItemType.Companion.getMediaItemType(mimetype), thumbnailToShow, isMediaReadyToSend);

        switch (mediaState) {
            case STARTED:
                updateSendingView();
                break;
            case THUMBNAIL_READY:
                break;
            case COMPRESSED:
                break;
            case UPLOADED:
                updateSendingView();
                break;
            case WEB_ERROR:
                onMediaWebError(mediaId, mComposerMediaKeeper.getMediaData(mediaId).getWebError());
                break;
            default:
                // Any state not listed above, such as UPLOAD_ERROR or LARGE_FILE_ERROR, is turned
                // into an AddMediaError by the extractor.
                onMediaError(mediaId, mMultimediaErrorExtractor.extractMediaErrorFromComposerState(mediaState));
                break;
        }
    }

    @Override
    public void detach() {
        // Attachments are hidden before the reference is dropped; after this isViewAvailable
        // returns false.
        mMessagesView.hideAttachmentEntirely();
        mMessagesView = null;
    }

    @Override
    public void mediaFileSelected(Uri mediaUri, ThreadIdentifier threadIdentifier) {
        // A null URI arrives, for example, from newMediaFileCaptured when no capture file was
        // created or when it has already been consumed.
        if (mediaUri == null) {
            onFailedToSelectFile();
            return;
        }

        IMessagingManager messagingManager = (IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager");
        // The returned local id is the key that later mAddMediaCallback events use for this file,
        // until mediaUploaded renames it to the server id.
        final String localMediaId = messagingManager.addMediaFile(mediaUri, threadIdentifier, mAddMediaCallback);

        runOnUiThread(new UIRunnable(this) {
            private String mMimetype;

            @Override
            public void executePresenterTask() {
                IMessagingManager messagingManager = (IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager");
                mMimetype = messagingManager.getMimetype(mediaUri);
                // The keeper entry starts in STARTED with the resolved mimetype; later callbacks
                // move it through the other states.
                mComposerMediaKeeper.addMedia(localMediaId, ComposerMediaData.MediaState.STARTED, mMimetype);
            }

            @Override
            public void executeViewTask() {
                // Shown right away with an empty thumbnail and not ready; onMediaThumbnailReady
                // fills in the image later.
                mMessagesView.showAttachment(localMediaId, MediaItemType.Companion.getMediaItemType(mMimetype), Uri.EMPTY, false);
                onMediaStarted(localMediaId, mMimetype);
            }
        });
    }

    /**
     * Without a view, only the flag is set, and checkIsFileSelectionError in attach shows the
     * error later.
     */
    private void onFailedToSelectFile() {
        mFailedToSelectFile = true;
        if (isViewAvailable()) {
            onMediaSelectionFailed();
        }
    }

    private void onMediaSelectionFailed() {
        mMessagesView.showMediaError(AddMediaError.INVALID_FILE_DATA);
        mFailedToSelectFile = false;
    }

    private void checkIsFileSelectionError() {
        if (mFailedToSelectFile) {
            onMediaSelectionFailed();
        }
    }

    @Override
    public void messageComposed(CharSequence messageInput, ThreadIdentifier threadIdentifier) {
        logSendMessageAttempt(threadIdentifier);

        // Trimming means whitespace-only input is sent as "".
        String input = messageInput.toString().trim();
        // Only UPLOADED media are sent; attachments still compressing or uploading stay in the
        // keeper.
        List<String> mediaIds = mComposerMediaKeeper.getMediaIds(ComposerMediaData.MediaState.UPLOADED);

        IMessagingManager messagingManager = (IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager");
        // sendMessages runs on the calling thread and its Result is read inside the runnable
        // below.
        final Result<List<Message>> result = messagingManager.sendMessages(threadIdentifier, input, mediaIds);

        runOnUiThread(new UIRunnable(this) {
            @Override
            public void executePresenterTask() {
                if (result instanceof Result.Success) {
                    // Sent media are removed only on success, so after a failure they stay
                    // attached in the keeper.
                    mComposerMediaKeeper.removeMedia(mediaIds);
                }
            }

            @Override
            public void executeViewTask() {
                if (result instanceof Result.Success) {
                    List<Message> data = ((Result.Success<List<Message>>) result).getData();
                    // A success with a null or empty list leaves the view unchanged.
                    if (!CollectionUtils.isNullOrEmpty(data)) {
                        onMessageComposed(data);
                    }
                } else {
                    ASLog.e(LOG_TAG + " messageComposed: Unable to send messages");
                }
            }
        });
    }

    private void onMediaStarted(String mediaId, String mimetype) {
        mMessagesView.setAttachmentReady(mediaId, false, MediaItemType.Companion.getMediaItemType(mimetype));
        updateSendingView();
    }

    private void onMediaThumbnailReady(String mediaId, Uri thumbnailUri, String mimetype) {
        mMessagesView.showAttachmentThumbnail(mediaId, MediaItemType.Companion.getMediaItemType(mimetype), thumbnailUri);
    }

    private void onMediaError(String id, AddMediaError error) {
        mMessagesView.updateAttachmentError(id, error);
    }

    private void onMediaWebError(String id, UiWebError error) {
        mMessagesView.updateAttachmentError(id, error);
    }

    private void onMediaUploaded(String id, String mimetype) {
        mMessagesView.setAttachmentReady(id, true, MediaItemType.Companion.getMediaItemType(mimetype));
        updateSendingView();
    }

    /**
     * Resets the composer after a send: clears attachments and input, shows the new messages, then
     * recomputes the send button from the now-reduced keeper.
     */
    private void onMessageComposed(List<Message> message) {
        mMessagesView.hideAttachmentEntirely();
        mMessagesView.addNewMessages(message);
        mMessagesView.scrollListToNewMessage(false);
        mMessagesView.clearMessageTextInput();
        mMessagesView.updateTitle();
        updateSendingView();
    }

    private void onMediaRemoved(String mediaId) {
        mMessagesView.hideAttachment(mediaId);
        updateSendingView();
    }

    @Override
    public void mediaCancelled(final String mediaId) {
        runOnUiThread(new UIRunnable(this) {
            @Override
            public void executePresenterTask() {
                // Drops both the keeper entry and the messaging manager's local copy before the
                // view hides the attachment.
                mComposerMediaKeeper.removeMedia(mediaId);
                deleteMediaLocally(Collections.singletonList(mediaId));
            }

            @Override
            public void executeViewTask() {
                MessagesPresenter.this.onMediaRemoved(mediaId);
            }
        });
    }

    @Override
    public void messageTextChanged(final CharSequence messageInput) {
        runOnUiThread(new UIRunnable(this) {
            @Override
            public void executePresenterTask() {
                // Stored trimmed, so updateSendingView sees "" for input that is only spaces.
                mMessageText = messageInput.toString().trim();
            }

            @Override
            public void executeViewTask() {
                updateSendingView();
            }
        });
    }

    @Override
    public void takePhotoClicked() {
        handleRecordNewMedia(MultimediaSupportMimetypes.Image.JPEG);
    }

    /**
     * The new file is created before the capture app opens, because the app writes into that URI.
     * A null result means no file could be created, and the user gets FAILED_TO_CREATE_NEW_FILE.
     */
    private void handleRecordNewMedia(String mimetype) {
        mMessagesView.dismissAttachBottomSheetDialog();
        IMessagingManager messagingManager = (IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager");
        mRecordNewMediaUri = messagingManager.createNewMediaFile(mimetype);
        if (mRecordNewMediaUri == null) {
            mMessagesView.showMediaError(AddMediaError.FAILED_TO_CREATE_NEW_FILE);
        } else {
            mMessagesView.openCaptureApp(mRecordNewMediaUri, MediaItemType.Companion.getMediaItemType(mimetype));
        }
    }

    @Override
    public void takeVideoClicked() {
        handleRecordNewMedia(MultimediaSupportMimetypes.Video.MP4);
    }

    @Override
    public void newMediaFileCaptured(ThreadIdentifier threadIdentifier) {
        // mediaFileSelected handles the null case. Clearing the field means a second call without
        // a new capture reports a selection failure.
        mediaFileSelected(mRecordNewMediaUri, threadIdentifier);
        mRecordNewMediaUri = null;

        IMessagingManager messagingManager = (IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager");
        final String folder = messagingManager.getOomaMediaFolder();
        // A gallery scan of the media folder is scheduled only when the manager returns a
        // non-empty folder.
        if (!TextUtils.isEmpty(folder)) {
            runOnUiThread(new ViewRunnable(this) {
                @Override
                public void executeViewTask() {
                    mMessagesView.startGalleryScanning(folder);
                }
            });
        }
    }

    @Override
    public void mediaClicked(MessageMedia messageMedia) {
        // A missing media, data or file URI makes the click do nothing, with no error shown.
        if (messageMedia == null) {
            return;
        }

        MessageMedia.Data data = messageMedia.getMedia();
        if (data == null) {
            return;
        }

        String fileUri = data.getFileUri();
        if (fileUri == null) {
            return;
        }

        String mimeType = data.getMimeType();
        // Supported types open a viewer with fullImage false; others show UNSUPPORTED_TYPE on that
        // message's id.
        if (MultimediaHelper.isIncomimgMimetypeSupported(mimeType)) {
            startMediaViewer(Uri.parse(fileUri), mimeType, messageMedia.getId(), false);
        } else {
            onMediaError(messageMedia.getId(), AddMediaError.UNSUPPORTED_TYPE);
        }
    }

    @Override
    public void attachmentMediaClicked(String mediaId) {
        // The full URI is recorded by mediaCompressed, so a click before compression finishes
        // opens nothing.
        ComposerMediaData mediaData = mComposerMediaKeeper.getMediaData(mediaId);
        Uri fullMediaUri = mediaData.getFullMediaUri();
        if (fullMediaUri != null) {
            startMediaViewer(fullMediaUri, mediaData.getMimetype(), mediaData.getId(), true);
        }
    }

    /**
     * Does nothing if mimetype or mediaId is null. When a native app is chosen, it gets a content
     * URI converted from the file URI; otherwise the in-app viewer opens by media id.
     */
    private void startMediaViewer(Uri fileUri, String mimetype, String mediaId, boolean fullImage) {
        if (mimetype == null || mediaId == null) {
            return;
        }

        if (fileUri != null && needToStartNativeApp(mimetype, fileUri.toString())) {
            IMessagingManager messagingManager = (IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager");
            Uri contentUriFromFileUri = messagingManager.getContentUriFromFileUri(fileUri);
            mMessagesView.openNativeViewer(contentUriFromFileUri, mimetype);
        } else {
            mMessagesView.openCustomViewer(mediaId, MediaItemType.Companion.getMediaItemType(mimetype), fullImage);
        }
    }

    // Images are always shown in the custom viewer; other media go to a native app when the file exists
    private boolean needToStartNativeApp(String mimetype, String fileUri) {
        // Substring test: "image/jpeg" gives true, so the in-app viewer is used; "video/mp4" gives
        // false, so the native app is used if the file exists.
        boolean startNativeApp = mimetype.contains("image");
        return !startNativeApp && ((IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager")).isFileExist(fileUri);
    }

    /**
     * Receives the messaging manager's per-file progress. Each handler records the new state in
     * the keeper first, and touches the view only when the keeper reports the update succeeded.
     */
    private AddMediaCallback mAddMediaCallback = new AddMediaCallback() {
        @Override
        public void mediaThumbnailReady(final String id, final Uri thumbnailUri) {
            runOnUiThread(new UIRunnable(MessagesPresenter.this) {
                private boolean isUpdated;

                @Override
                public void executePresenterTask() {
                    // The view update depends on this result, and the mimetype is read back from
                    // the keeper because the callback does not carry it.
                    isUpdated = mComposerMediaKeeper.updateMediaDataWithThumbnailUri(id, ComposerMediaData.MediaState.THUMBNAIL_READY, thumbnailUri);
                }

                @Override
                public void executeViewTask() {
                    if (isUpdated) {
                        ComposerMediaData mediaData = mComposerMediaKeeper.getMediaData(id);
                        if (mediaData != null) {
                            onMediaThumbnailReady(id, thumbnailUri, mediaData.getMimetype());
                        }
                    }
                }
            });
        }

        @Override
        public void mediaCompressed(final MessageMedia messageMedia) {
            runOnUiThread(new UIRunnable(MessagesPresenter.this) {
                @Override
                public void executePresenterTask() {
                    // Records the compressed file's URI so attachmentMediaClicked can open it;
                    // there is no visible change, hence the empty view task.
                    mComposerMediaKeeper.updateMediaDataWithFullMediaUri(messageMedia.getId(), ComposerMediaData.MediaState.COMPRESSED, Uri.parse(messageMedia.getMedia().getFileUri()));

                }

                @Override
                public void executeViewTask() {

                }
            });
        }

        @Override
        public void mediaCompressError(String id, CompressionError compressionError) {
            // The compression error is turned into a keeper error state and handled by the
            // state-based overload below.
            onMediaErrorCallback(id, getMediaState(compressionError));
        }

        @Override
        public void mediaUploaded(final String localId, final String serverId) {
            runOnUiThread(new UIRunnable(MessagesPresenter.this) {
                private boolean isUpdated;

                @Override
                public void executePresenterTask() {
                    // The entry is renamed from local id to server id before being marked
                    // UPLOADED. If the keeper accepts neither step, the uploaded copy is deleted
                    // by its server id.
                    if (mComposerMediaKeeper.updateMediaId(localId, serverId)) {
                        isUpdated = mComposerMediaKeeper.updateMediaState(serverId, ComposerMediaData.MediaState.UPLOADED);
                    }

                    if (!isUpdated) {
                        deleteMedia(Collections.singletonList(serverId));
                    }
                }

                @Override
                public void executeViewTask() {
                    if (isUpdated) {
                        // The view item is renamed too, so later cancel and click calls send the
                        // server id that the keeper now uses.
                        mMessagesView.updateItemMediaId(localId, serverId);
                        ComposerMediaData mediaData = mComposerMediaKeeper.getMediaData(serverId);
                        if (mediaData != null) {
                            onMediaUploaded(serverId, mediaData.getMimetype());
                        }
                    }
                }
            });
        }

        @Override
        public void mediaUploadError(String id, UploadError uploadError) {
            // Both upload-error overloads delete the local copy first, then record the error state
            // for display.
            deleteMediaLocally(Collections.singletonList(id));
            onMediaErrorCallback(id, ComposerMediaData.MediaState.UPLOAD_ERROR);
        }

        private void onMediaErrorCallback(final String id, final ComposerMediaData.MediaState mediaState) {
            runOnUiThread(new UIRunnable(MessagesPresenter.this) {
                private boolean isUpdated;

                @Override
                public void executePresenterTask() {
                    isUpdated = mComposerMediaKeeper.updateMediaState(id, mediaState);
                }

                @Override
                public void executeViewTask() {
                    if (isUpdated) {
                        // The error shown is taken from the state just stored, the same mapping
                        // invalidateView uses when replaying.
                        MessagesPresenter.this.onMediaError(id, mMultimediaErrorExtractor.extractMediaErrorFromComposerState(mediaState));
                    }
                }
            });
        }

        @Override
        public void mediaUploadError(String id, WebError webError) {
            deleteMediaLocally(Collections.singletonList(id));
            onMediaErrorCallback(id, webError);
        }

        private void onMediaErrorCallback(final String id, final WebError webError) {
            runOnUiThread(new UIRunnable(MessagesPresenter.this) {
                private boolean isUpdated;
                private UiWebError uiWebError;

                @Override
                public void executePresenterTask() {
                    // The converted error is stored in the keeper so a later invalidateView can
                    // show it again under WEB_ERROR.
                    uiWebError = getUiWebError(webError);
                    isUpdated = mComposerMediaKeeper.updateWebError(id, uiWebError);
                }

                @Override
                public void executeViewTask() {
                    if (isUpdated) {
                        MessagesPresenter.this.onMediaWebError(id, uiWebError);
                    }
                }
            });
        }

        // Both stream failures map to INVALID_FILE_DATA; any CompressionError not listed becomes
        // COMPRESS_ERROR.
        private ComposerMediaData.MediaState getMediaState(CompressionError error) {
            switch (error) {
                case UNSUPPORTED_TYPE:
                    return ComposerMediaData.MediaState.UNSUPPORTED_TYPE_ERROR;
                case MAX_SIZE_EXCEEDED:
                    return ComposerMediaData.MediaState.LARGE_FILE_ERROR;
                case FAIL_SAVE_FILE:
                    return ComposerMediaData.MediaState.SAVE_FILE_ERROR;
                case FAIL_OPEN_STREAM:
                case FAIL_READ_STREAM:
                    return ComposerMediaData.MediaState.INVALID_FILE_DATA;
                default:
                    return ComposerMediaData.MediaState.COMPRESS_ERROR;
            }
        }
    };

    private void updateSendingView() {
        // Enabled when the keeper reports uploaded media, or when there are no attachments and the
        // text is non-empty. For example, no attachments with text "hi" enables sending, while no
        // attachments with "   " (stored as "") disables it.
        boolean isSendingAllowed = mComposerMediaKeeper.isMediaUploaded() || (mComposerMediaKeeper.isEmpty() && !TextUtils.isEmpty(mMessageText));
        mMessagesView.enableSending(isSendingAllowed);
    }

    private void logSendMessageAttempt(ThreadIdentifier threadIdentifier) {
        // The analytics label depends on whether the thread is a group thread or one-to-one.
        CLTypes.GaLabel eventType = MessagingHelper.isGroupThread(threadIdentifier) ?
                CLTypes.GaLabel.EVENT_MSG_TEXT_GROUP : CLTypes.GaLabel.EVENT_MSG_TEXT_ONE_TO_ONE;

        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_MSG_MESSAGE, CLTypes.GaAction.GA_MSG_SEND_ATTEMPT, eventType);
    }

    @Override
    public boolean isViewAvailable() {
        return mMessagesView != null;
    }

    /**
     * Used for media that already have a server id, unlike deleteMediaLocally, which is used on
     * local ids after cancel or upload failure.
     */
    private void deleteMedia(List<String> mediaIds) {
        IMessagingManager messagingManager = (IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager");
        messagingManager.deleteMedia(mediaIds);
    }

    private void deleteMediaLocally(List<String> mediaIds) {
        IMessagingManager messagingManager = (IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager");
        messagingManager.deleteMediaLocally(mediaIds);
    }

    @Override
    public List<String> getMediaIds() {
        final List<String> mediaIds = mComposerMediaKeeper.getMediaIds(ComposerMediaData.MediaState.UPLOADED);
        runOnUiThread(new UIRunnable(this) {
            @Override
            public void executePresenterTask() {
                mComposerMediaKeeper.removeMedia(mediaIds);
            }

            @Override
            public void executeViewTask() {

            }
        });
        return mediaIds;
    }

    @Override
    public void delaySent() {
        // Does the same reset as onMessageComposed, except that no messages are added to the list.
        mMessagesView.hideAttachmentEntirely();
        mMessagesView.scrollListToNewMessage(false);
        mMessagesView.clearMessageTextInput();
        mMessagesView.updateTitle();
        updateSendingView();
    }
}
