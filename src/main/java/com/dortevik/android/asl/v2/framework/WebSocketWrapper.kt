/*
 * Keeps one OkHttp WebSocket open to a fixed url and rebuilds it when the server goes quiet or
 * closes. After start, if no message arrives within pingIntervalMs, the ClientBridge is asked to
 * ping. If a second interval passes without a message, stop and start run again. Each message
 * resets this cycle and goes to the bridge. The socket reference and the pending timer task are
 * changed under the pingTimer lock.
 */
package com.dortevik.android.asl.v2.framework

import com.dortevik.android.asl.utils.ASLog

import java.util.Timer
import java.util.TimerTask

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class WebSocketWrapper(
    private val httpClient: OkHttpClient,
    private val url: String,
    private val pingIntervalMs: Long,
    private val clientBridge: ClientBridge)
{
    /**
     * performPingAction runs on the Timer thread, and onMessage runs on OkHttp's listener thread.
     */
    interface ClientBridge {
       fun performPingAction()
       fun onMessage(webSocket: WebSocketWrapper, message: String)
    }

    private var connection: WebSocket? = null
    private val pingTimer = Timer()
    private var pingTask: TimerTask? = null
    private val connectionListener = object: WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            ASLog.d("WebSocketWrapper, webSocket onOpen")
            schedulePing()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            ASLog.d("WebSocketWrapper, webSocket onMessage $text")
            // Callbacks from a socket that stop or a reconnect has already replaced are dropped,
            // so an old socket cannot reach the bridge or reset the timer.
            synchronized(pingTimer) {
                if (webSocket != connection) {
                    return
                }
            }
            clientBridge.onMessage(this@WebSocketWrapper, text)
            schedulePing()
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            ASLog.d("WebSocketWrapper, webSocket onClosing code $code reason $reason")
            // Answers the server's close with status 1000, then cancels so the socket is released
            // at once.
            webSocket.close(NORMAL_CLOSURE_STATUS, null)
            webSocket.cancel()
            // Only the current socket triggers recovery: its timer task is cancelled and a
            // reconnect is armed one interval later, e.g. 30 s after the close with pingIntervalMs
            // = 30000.
            synchronized(pingTimer) {
                if (connection == webSocket) {
                    cancelPingTasks()
                    connection = null
                    scheduleReconnect()
                }
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            ASLog.d("WebSocketWrapper, webSocket onClosed code $code reason $reason")
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            ASLog.e("WebSocketWrapper, webSocket onFailure error $t response $response", t)
        }
    }

    private fun cancelPingTasks() {
        synchronized(pingTimer) {
            pingTask?.cancel()
            pingTask = null
        }
    }

    /**
     * Replaces the pending task with a ping that fires after pingIntervalMs and then arms the
     * reconnect. A silent server therefore gets two intervals before the socket is rebuilt.
     */
    private fun schedulePing() {
        synchronized(pingTimer) {
            cancelPingTasks()
            val task = object : TimerTask() {

                override fun run() {
                        clientBridge.performPingAction()
                        scheduleReconnect()
                }
            }
            pingTask = task
            pingTimer.schedule(task, pingIntervalMs)
        }
    }

    // Restarts the connection unless a message arrives within the next interval
    private fun scheduleReconnect() {
        synchronized(pingTimer) {
            val task = object : TimerTask() {

                // This runs on the Timer thread, so the socket is reopened from that thread.
                override fun run() {
                    ASLog.d("WebSocketWrapper, webSocket: reconnect: stopping")
                stop()
                start()

                }
            }
            pingTask = task
            pingTimer.schedule(task, pingIntervalMs)
        }
    }

    fun start() {
        connect()
        schedulePing()
    }

    fun stop() {
        synchronized(pingTimer) {
            connection?.close(NORMAL_CLOSURE_STATUS, null)
            connection?.cancel()
            connection = null
            cancelPingTasks()
        }
    }

    fun sendData(data: String) {
        val webSocket = connection ?: return
        webSocket.send(data)
    }

    private fun connect() {
        ASLog.d("WebSocketWrapper, webSocket: connect")
        // With an empty url no socket opens, but start still arms the timer.
        if (url.isEmpty()) {
            return
        }
        val request: Request = Request.Builder().url(url).build()
        connection = httpClient.newWebSocket(request, connectionListener)
    }

    companion object {
        private const val NORMAL_CLOSURE_STATUS = 1000
    }
}
