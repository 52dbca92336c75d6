// Part of the backend stand-in (BackendStub.kt): the book files.
package stub.backend

import com.google.gson.JsonObject
import net.lingala.zip4j.io.outputstream.ZipOutputStream
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.ZipEntry

/**
 * The book files, under storage/books/: each is built from its "bookFiles" row (chapters of
 * paragraphs) as a small EPUB. A DRM book (".mdrm") is the same EPUB content in a zip locked with
 * a password made anew on each download and given to no one.
 */
fun readerRoutes(routes: Routes) {
    routes.storage("GET", "books/{name}") { request ->
        val name = request.param("name")
        val row = request.state.find("bookFiles", name) ?: return@storage Reply.error(404, "File tidak ditemukan")
        Reply.file(if (name.endsWith(".mdrm")) lockedZip(epubEntries(row)) else epub(epubEntries(row)))
    }
}

/** The files of the EPUB of [row], by path: mimetype first, then the container, package and chapters. */
private fun epubEntries(row: JsonObject): List<Pair<String, ByteArray>> {
    val title = xml(row.str("title").orEmpty())
    val chapters = row.getAsJsonArray("chapters").map { it.asJsonObject }
    val items = chapters.indices.joinToString("") {
        "<item id=\"bab${it + 1}\" href=\"bab-${it + 1}.xhtml\" media-type=\"application/xhtml+xml\"/>"
    }
    val spine = chapters.indices.joinToString("") { "<itemref idref=\"bab${it + 1}\"/>" }
    return listOf(
        "mimetype" to "application/epub+zip",
        "META-INF/container.xml" to "<?xml version=\"1.0\"?><container version=\"1.0\" " +
            "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile " +
            "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
        "OEBPS/content.opf" to "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" " +
            "version=\"3.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>$title</dc:title>" +
            "<dc:language>id</dc:language></metadata><manifest>$items</manifest><spine>$spine</spine></package>"
    ).map { (path, text) -> path to text.toByteArray() } + chapters.mapIndexed { i, chapter ->
        val heading = xml(chapter.str("title").orEmpty())
        val paragraphs = chapter.getAsJsonArray("paragraphs").joinToString("") { "<p>${xml(it.asString)}</p>" }
        "OEBPS/bab-${i + 1}.xhtml" to ("<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">" +
            "<head><title>$heading</title></head><body><h1>$heading</h1>$paragraphs</body></html>").toByteArray()
    }
}

private fun xml(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

private fun epub(entries: List<Pair<String, ByteArray>>): ByteArray {
    val out = ByteArrayOutputStream()
    java.util.zip.ZipOutputStream(out).use { zip ->
        entries.forEach { (path, bytes) ->
            val entry = ZipEntry(path)
            if (path == "mimetype") {
                entry.method = ZipEntry.STORED
                entry.size = bytes.size.toLong()
                entry.crc = CRC32().apply { update(bytes) }.value
            }
            zip.putNextEntry(entry)
            zip.write(bytes)
            zip.closeEntry()
        }
    }
    return out.toByteArray()
}

private fun lockedZip(entries: List<Pair<String, ByteArray>>): ByteArray {
    val out = ByteArrayOutputStream()
    ZipOutputStream(out, UUID.randomUUID().toString().toCharArray()).use { zip ->
        entries.forEach { (path, bytes) ->
            zip.putNextEntry(ZipParameters().apply {
                fileNameInZip = path
                isEncryptFiles = true
                encryptionMethod = EncryptionMethod.AES
            })
            zip.write(bytes)
            zip.closeEntry()
        }
    }
    return out.toByteArray()
}
