/*
 * Contract between the messaging screen and its presenter. A view is attached and detached, and
 * the presenter receives the screen's user events: capture requests, text edits, sending, taps on
 * media, file selection and attachment cancelling. It also reports the media ids it holds.
 */
package com.dortevik.mobile.ui.messaging.multimedia.presenter;

import android.net.Uri;

import com.dortevik.android.messaging.MessageMedia;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.util.List;

public interface IMessagesPresenter {

    void attach(IMessagesView view);

    void detach();

    void takePhotoClicked();

    void takeVideoClicked();

    void newMediaFileCaptured(ThreadIdentifier threadIdentifier);

    void messageTextChanged(CharSequence text);

    void messageComposed(CharSequence text, ThreadIdentifier threadIdentifier);

    void mediaClicked(MessageMedia mediaUri);

    void attachmentMediaClicked(String mediaUri);

    List<String> getMediaIds();

    void mediaFileSelected(Uri mediaUri, ThreadIdentifier threadIdentifier);

    void mediaCancelled(String mediaId);

    void delaySent();
}
