/*
 * Each call builds a new MessagesPresenter with its own ThreadScheduler, ComposerMediaKeeper and
 * MultimediaErrorExtractor.
 */
package com.dortevik.mobile.ui.messaging.multimedia.presenter;

import com.dortevik.android.asl.utils.ThreadScheduler;

public class MessagesPresenterFactory {
    public IMessagesPresenter getMediaPresenter() {
        return new MessagesPresenter(new ThreadScheduler(), new ComposerMediaKeeper(), new MultimediaErrorExtractor());
    }
}
