package com.dortevik.android.asl.managers.audio;

/**
 * Interface of media manager, manages audio device
 */
public interface IMediaManager {
    /**
     * Audio stream type:
     */
    @SuppressWarnings("WeakerAccess")
    enum MediaStream {
        /**
         * none type of stream
         */
        STREAM_NONE,

        /**
         * call stream
         */
        STREAM_CALL,

        /**
         * multimedia stream
         */
        STREAM_PLAYER,

        /**
         * incoming call ring stream
         */
        STREAM_RING,

        /**
         * out going call stream type
         */
        STREAM_OUTGOING_CALL
    }

    /**
     * Output device type:
     */
    @SuppressWarnings("WeakerAccess")
    enum MediaOutput {
        /**
         * none type
         */
        OUTPUT_NONE,
        /**
         * connect to phone earpiece
         */
        OUTPUT_PHONE,

        /**
         * connect to phone speaker
         */
        OUTPUT_SPEAKER,

        /**
         * connect to bluetooth headset
         */
        OUTPUT_BLUETOOTH_HEADSET,

        /**
         * connect to wired headset
         */
        OUTPUT_WIRE_HEADSET
    }

    /**
     * Sets the audio device to use for output of the specified stream.
     *
     * @param stream Type of audio stream
     * @param output Target audio device
     * @param target Target name
     */
    void setAudioStream(final MediaStream stream,
                        final MediaOutput output,
                        final String target);

    /**
     * Sets the audio device to use for output of the specified stream.
     *
     * @param stream      Type of audio stream
     * @param output      output Target audio device
     * @param target      target Target name
     * @param saveAsStart true to save this rule as start
     */
    void setAudioStream(final MediaStream stream,
                        final MediaOutput output,
                        final String target,
                        final boolean saveAsStart);

    /**
     * Return current audio stream
     *
     * @return current audio stream
     */
    MediaStream getAudioStream();

    /**
     * Get audio output
     *
     * @return current audio output
     */
    MediaOutput getMediaOutput();

    /**
     * Set audio output, new audio output will be set to appropriate audio stream
     *
     * @param output new audio output
     */
    void setMediaOutput(MediaOutput output);

    /**
     * Returns if speaker phone is in use.
     *
     * @return true if speaker phone is in use
     */
    boolean isSpeakerphoneOn();

    /**
     * On ringer volume changes handles any platform specific events
     *
     * @return true if the event has been handled
     */
    boolean onRingerVolumeChanged();

    /**
     * Stop ringer, do all operations connected with stopping ringer
     *
     * @return true if ringer was stopped, false otherwise
     */
    boolean stopRinger();

    /**
     * Check bluetooth availability.
     *
     * @return true if bluetooth headset already connected and in use
     */
    boolean isBluetoothHeadsetConnected();

    /**
     * Determines if bluetooth can be used for headset on the phone.
     *
     * @return true if bluetooth can be used
     */
    boolean isBluetoothPermissionGranted();

    /**
     * Is bluetooth headset connected for sound input/output.
     * Bluetooth sco state
     *
     * @return true if the audio is connected
     */
    boolean isBluetoothAudioConnected();
}
