package com.dortevik.mobile.ui.settings.greetings.custom

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

/**
 * Records a greeting with the microphone: 16-bit mono sound read from AudioRecord on a worker
 * thread, written to [file] as a WAV file when the recording stops. At most MAX_SECONDS are kept.
 */
class GreetingRecorder(private val file: File) {
    @Volatile
    private var isRecording = false
    private var worker: Thread? = null

    /** The caller has checked the microphone permission. */
    @SuppressLint("MissingPermission")
    fun start() {
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
        isRecording = true
        record.startRecording()
        worker = thread(name = "greeting-recorder") {
            val sound = ByteArrayOutputStream()
            val buffer = ByteArray(bufferSize)
            while (isRecording && sound.size() < MAX_SECONDS * BYTES_PER_SECOND) {
                val read = record.read(buffer, 0, buffer.size)
                if (read < 0) break
                sound.write(buffer, 0, read)
            }
            record.stop()
            record.release()
            file.writeBytes(wavHeader(sound.size()) + sound.toByteArray())
        }
    }

    /** Stops, waits until the file is written and gives the recording's length in seconds. */
    fun stop(): Int {
        isRecording = false
        worker?.join()
        worker = null
        return ((file.length() - HEADER_SIZE) / BYTES_PER_SECOND).toInt()
    }

    private fun wavHeader(dataSize: Int): ByteArray = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(HEADER_SIZE - 8 + dataSize).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(BYTES_PER_SECOND).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(dataSize).array()

    private companion object {
        const val SAMPLE_RATE = 16_000
        const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        const val BYTES_PER_SECOND = SAMPLE_RATE * 2
        const val HEADER_SIZE = 44
        const val MAX_SECONDS = 120
    }
}
