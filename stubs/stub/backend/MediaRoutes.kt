// Part of the backend stand-in (BackendStub.kt): a media's detail and the audio files.
package stub.backend

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Audio and video items ("multimedia" rows, fields named as MediaModel reads them) and their
 * files: storage/audio/{name} is a WAV of the row's mediaDuration seconds (8 kHz, 8-bit mono
 * silence), made on each request.
 */
fun mediaRoutes(routes: Routes) {
    routes.rest("GET", "multimedia/{id}") { request ->
        val user = request.user ?: return@rest Reply.error(401, "Sesi tidak valid", "invalid_token")
        val row = request.state.find("multimedia", request.param("id"))
            ?: return@rest Reply.error(404, "Media tidak ditemukan")
        Reply.ok(data(mediaDetailOf(request, row, user)))
    }
    routes.storage("GET", "audio/{name}") { request ->
        val row = request.state.table("multimedia").firstOrNull { it.str("mediaFileUrl") == "storage/audio/" + request.param("name") }
            ?: return@storage Reply.error(404, "File tidak ditemukan")
        Reply.file(wav(row.get("mediaDuration")?.asInt ?: 1))
    }
}

/** A WAV file of [seconds] of silence. */
internal fun wav(seconds: Int): ByteArray {
    val rate = 8000
    val samples = rate * seconds
    return ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + samples); put("WAVE".toByteArray())
        put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(rate); putInt(rate); putShort(1); putShort(8)
        put("data".toByteArray()); putInt(samples)
        repeat(samples) { put(128.toByte()) }
    }.array()
}
