/*
 * Checks that ByteServerSocket hands received bytes to its handler and that the handler's send
 * reaches the connected client.
 */
package com.fenmetix.utils.networking

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import org.junit.Assert.assertEquals
import org.junit.Test

class ByteServerSocketTest {
    @Test
    fun clientGetsTheServersAnswer() {
        // Binding port 0 lets the OS choose a free port. The socket is then closed so the server
        // can bind that port.
        val port = ServerSocket(0).use { it.localPort }
        // lateinit lets the handler lambda call server.send even though the lambda is created
        // inside the constructor call that assigns server.
        lateinit var server: ByteServerSocket
        val received = mutableListOf<String>()
        server = ByteServerSocket(port) { bytes -> received += String(bytes); server.send("ACK:".toByteArray() + bytes) }
        // The server runs on its own thread because openAndWaitForConnection blocks until the
        // client below connects.
        val serving = Thread { server.openAndWaitForConnection(); server.startReadBlocking() }.apply { start() }
        Socket(InetAddress.getLoopbackAddress(), port).use { client ->
            client.getOutputStream().write("ping".toByteArray())
            val answer = ByteArray(8)
            var n = 0
            // read may return fewer bytes than asked for, so the loop continues until all 8 bytes
            // of "ACK:ping" are in.
            while (n < answer.size) n += client.getInputStream().read(answer, n, answer.size - n)
            assertEquals("ACK:ping", String(answer))
        }
        // The join waits at most five seconds, so a read loop that never ends cannot hang the
        // test.
        serving.join(5000)
        server.close()
        assertEquals(listOf("ping"), received)
    }
}
