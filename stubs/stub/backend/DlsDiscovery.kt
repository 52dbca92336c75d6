// Stand-in for the school's local library server (DLS) on the local network, which can't be had
// here: it answers the app's discovery question (a UDP datagram) with the DLS's address, the root
// URL of a backend stand-in that plays the DLS.
package stub.backend

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/** Answers "ILIBRARY-DLS?" on a UDP [port] of this machine (a free one when 0) with [address]. */
class DlsDiscovery(private val address: String, port: Int = 0) {

    private val socket = DatagramSocket(port, InetAddress.getByName("127.0.0.1"))

    /** What AppConfig's "ilibrary.dls.port" setting takes. */
    val port: Int get() = socket.localPort

    fun start(): DlsDiscovery = apply {
        Thread {
            val buffer = ByteArray(64)
            while (!socket.isClosed) {
                try {
                    val question = DatagramPacket(buffer, buffer.size)
                    socket.receive(question)
                    if (String(question.data, 0, question.length) == "ILIBRARY-DLS?") {
                        val answer = address.toByteArray()
                        socket.send(DatagramPacket(answer, answer.size, question.socketAddress))
                    }
                } catch (e: Exception) {
                    // Closed by stop().
                }
            }
        }.apply { isDaemon = true }.start()
    }

    /** The DLS is gone: no answer any more. */
    fun stop() = socket.close()
}
