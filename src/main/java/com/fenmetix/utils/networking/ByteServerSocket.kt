/*
 * Serves one TCP client at a time as raw bytes. The constructor binds the port,
 * openAndWaitForConnection blocks until a client connects, and startReadBlocking then passes
 * incoming chunks to the callback until the peer closes. startReadBlocking clears the shared
 * client socket when it ends, so each new client needs another openAndWaitForConnection.
 */
package com.fenmetix.utils.networking

import com.fenmetix.utils.logging.getLogger
import com.fenmetix.utils.types.ByteUtils
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket

private val LOG = getLogger(ByteServerSocket::class.java)

class ByteServerSocket(port: Int, private val onBytesReceived: (bytes: ByteArray) -> Unit = { _ -> }) {

    private lateinit var serverSocket: ServerSocket
    // Null until a client is accepted and again after startReadBlocking ends; send and close skip
    // it while null.
    private var socket: Socket? = null

    init {
        try {
            serverSocket = ServerSocket(port)
        } catch (e: IOException) {
            LOG.warn(e.message)
            throw e
        }
    }

    fun openAndWaitForConnection() {
        LOG.info("Waiting for client connection")
        try {
            socket = serverSocket.accept()
        } catch (e: IOException) {
            LOG.warn(e.message)
            return
        }
        LOG.info("Connection accepted from " + socket?.inetAddress)
    }

    fun startReadBlocking() {
        LOG.entering()
        // Reads arrive in chunks of at most 32 bytes. The buffer is reused, so each callback gets
        // a copy trimmed to the count read; for example, 5 bytes read gives a 5-byte array.
        val byteBuf = ByteArray(32)
        try {
            while (true) {
                val read = readBytesToBuffer(byteBuf)
                if (read == -1) {
                    break
                }
                onBytesReceived(byteBuf.copyOf(read))
            }
        } catch (e: IOException) {
            LOG.warn(e.message)
        }
        try {
            socket?.close()
        } catch (e: IOException) {
            LOG.warn(e.message)
        }
        socket = null
    }

    @Throws(IOException::class)
    private fun readBytesToBuffer(buffer: ByteArray): Int {
        // Needs an accepted client: with socket null, the !! throws NullPointerException, which
        // the IOException handler in startReadBlocking does not catch.
        return socket!!.getInputStream().read(buffer)
    }

    fun send(bytes: ByteArray) {
        LOG.debug("sending - " + with(ByteUtils) { bytes.toHexString() })
        try {
            socket?.outputStream?.write(bytes)
            socket?.outputStream?.flush()
        } catch (e: IOException) {
            LOG.warn("Could not send bytes " + with(ByteUtils) { bytes.toHexString() } + " - : " + e.message)
        }
    }

    @Throws(IOException::class)
    fun close() {
        LOG.entering()
        socket?.close()
        serverSocket.close()
    }
}
