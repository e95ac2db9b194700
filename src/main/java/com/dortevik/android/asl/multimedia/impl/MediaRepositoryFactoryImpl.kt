package com.dortevik.android.asl.multimedia.impl

import com.dortevik.android.asl.managers.interfaces.IMessagingBridge
import com.dortevik.android.asl.multimedia.impl.webapi.MediaDataSourceImpl
import com.dortevik.android.asl.multimedia.repository.MediaRepository

/**
 * Builds the MMS media repository on the messaging web API. Server error codes are mapped by the
 * messaging bridge.
 */
class MediaRepositoryFactoryImpl {
    fun create(messagingBridge: IMessagingBridge): MediaRepository =
        MediaRepositoryImpl(
            MediaDataSourceImpl(),
            ConnectionErrorProviderImpl(),
            MessagingErrorHandlerImpl(messagingBridge)
        )
}
