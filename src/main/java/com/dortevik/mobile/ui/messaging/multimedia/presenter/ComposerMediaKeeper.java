/*
 * Holds the attachments of the message being composed in an insertion-ordered list, found by id
 * through a linear scan. Readers get copies, so changes to returned entries don't reach the list.
 * Changes go through the update methods, which find the entry by id, change it in place and return
 * false when no entry has that id. Ids are not checked for uniqueness, so lookups, updates and
 * single removals act on the first entry whose id matches.
 */
package com.dortevik.mobile.ui.messaging.multimedia.presenter;

import android.net.Uri;

import com.dortevik.mobile.ui.messaging.multimedia.web.UiWebError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Multimedia items holder.
 */
 class ComposerMediaKeeper implements IComposerMediaKeeper {

    /**
     * Insertion order is kept, and it is the order that getMediaData and getMediaIds report.
     */
    private final List<ComposerMediaData> mMediaItems;

    ComposerMediaKeeper() {
        mMediaItems = new ArrayList<>();
    }

    @Override
    public void addMedia(String mediaId, ComposerMediaData.MediaState mediaState, String mimetype) {
        // An entry with an id already present is appended anyway rather than replacing the
        // existing one.
        ComposerMediaData mediaData = new ComposerMediaData(mediaId, mediaState, mimetype);
        mMediaItems.add(mediaData);
    }

    @Override
    public List<ComposerMediaData> getMediaData() {
        // Each entry is copied, so the caller can't change stored states or URIs through the
        // result.
        return copy(mMediaItems);
    }

    @Override
    public ComposerMediaData getMediaData(String mediaId) {
        ComposerMediaData composerMediaData = findMediaDataById(mediaId);
        if (composerMediaData == null) {
            return null;
        }
        else {
            // A found entry comes back as a copy; an unknown id gives null.
            return new ComposerMediaData(composerMediaData);
        }
    }

    private List<ComposerMediaData> copy(List<ComposerMediaData> items) {
        final List<ComposerMediaData> copiedItems = new ArrayList<>();
        for (ComposerMediaData item : items) {
            copiedItems.add(new ComposerMediaData(item));
        }

        return copiedItems;
    }

    @Override
    public void removeMedia(String mediaId) {
        removeMediaData(mediaId);
    }

    @Override
    public void removeMedia(List<String> mediaIds) {
        removeMediaData(mediaIds);
    }

    @Override
    public void removeAllMedia() {
        mMediaItems.clear();
    }

    @Override
    public boolean updateMediaId(String mediaId, String newMediaId) {
        ComposerMediaData mediaData = findMediaDataById(mediaId);
        if (mediaData != null) {
            // The entry keeps its state and URIs under the new id, and the old id then finds
            // nothing.
            mediaData.setId(newMediaId);
            return true;
        }

        return false;
    }

    @Override
    public boolean updateMediaState(String mediaId, ComposerMediaData.MediaState newState) {
        ComposerMediaData mediaData = findMediaDataById(mediaId);
        if (mediaData != null) {
            mediaData.setState(newState);
            return true;
        }

        return false;
    }

    @Override
    public boolean updateMediaDataWithThumbnailUri(String mediaId, ComposerMediaData.MediaState newState, Uri thumbnailUri) {
        ComposerMediaData mediaData = findMediaDataById(mediaId);
        if (mediaData != null) {
            mediaData.setState(newState);
            mediaData.setThumbnailUri(thumbnailUri);
            return true;
        }

        return false;
    }

     @Override
     public boolean updateMediaDataWithFullMediaUri(String mediaId, ComposerMediaData.MediaState newState, Uri fullMediaUri) {
         ComposerMediaData mediaData = findMediaDataById(mediaId);
         if (mediaData != null) {
             mediaData.setState(newState);
             mediaData.setFullMediaUri(fullMediaUri);
             return true;
         }

         return false;
     }

    /**
     * The state must be non-null. Ids come out in insertion order, one per matching entry, so
     * duplicate ids appear more than once. For example, states [UPLOADED, STARTED, UPLOADED]
     * queried with UPLOADED give the first and third ids.
     */
    @Override
    public List<String> getMediaIds(ComposerMediaData.MediaState state) {
        List<String> mediaList = new ArrayList<>();
        for (ComposerMediaData mediaData : mMediaItems) {
            if (state.equals(mediaData.getState())) {
                mediaList.add(mediaData.getId());
            }
        }

        return mediaList;
    }

    private List<String> getAllMediaIds() {
        List<String> mediaList = new ArrayList<>();
        for (ComposerMediaData mediaData : mMediaItems) {
            mediaList.add(mediaData.getId());
        }

        return mediaList;
    }

    @Override
    public boolean isEmpty() {
        return mMediaItems.isEmpty();
    }

    @Override
    public boolean isMediaUploaded() {
        // An empty keeper reports false, so having no attachments never counts as all uploaded.
        // With states [UPLOADED, COMPRESSED], the scan stops at the second entry and returns
        // false.
        if (isEmpty()) {
            return false;
        }

        for (ComposerMediaData info : mMediaItems) {
            if (!ComposerMediaData.MediaState.UPLOADED.equals(info.getState())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each id removes at most one entry, so an id listed twice removes two entries that share it,
     * if there are two.
     */
    private void removeMediaData(List<String> idList) {
        for (String id : idList) {
            removeMediaData(id);
        }
    }

    private void removeMediaData(String id) {
        // Removal goes through the iterator so the list can shrink during the walk without a
        // ConcurrentModificationException; the break stops after the first match.
        Iterator<ComposerMediaData> infoIterator = mMediaItems.iterator();
        while (infoIterator.hasNext()) {
            if (id.equals(infoIterator.next().getId())) {
                infoIterator.remove();
                break;
            }
        }
    }

    /**
     * Returns the stored object itself, not a copy, which lets the update methods change it in
     * place. The id must be non-null.
     */
    private ComposerMediaData findMediaDataById(String id) {
        for (ComposerMediaData info : mMediaItems) {
            if (id.equals(info.getId())) {
                return info;
            }
        }

        return null;
    }

    @Override
     public boolean updateWebError(String id, UiWebError webError) {
        ComposerMediaData mediaData = findMediaDataById(id);
        if (mediaData != null) {
            // The WEB_ERROR state is set together with the error it belongs to.
            mediaData.setState(ComposerMediaData.MediaState.WEB_ERROR);
            mediaData.setWebError(webError);
            return true;
        }

        return false;
    }
}
