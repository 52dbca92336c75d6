// Part of the backend stand-in (BackendStub.kt): what registration reads besides the auth API.
package stub.backend

import com.google.gson.JsonParser

/**
 * What registration reads besides the auth API: the district list (REST) and the web pages of the
 * terms of condition and the privacy policy.
 */
fun registrationRoutes(routes: Routes) {
    // query: a JSON condition on the district fields, {"d.name":{"ilike":"%text%"}}.
    routes.rest("GET", "districts") { request ->
        val condition = request.query("query")?.let { JsonParser.parseString(it).asJsonObject }
        val pattern = condition?.getAsJsonObject("d.name")?.str("ilike")
        val rows = request.state.table("districts")
            .filter { row -> request.query("id").let { it == null || row.str("id") == it } }
            .filter { row -> pattern == null || ilike(row.str("name").orEmpty(), pattern) }
            .sortedBy { it.str("name") }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.pages("GET", "terms-of-condition") { Reply.html(htmlPage("Syarat dan Ketentuan", TERMS)) }
    routes.pages("GET", "privacy-policy") { Reply.html(htmlPage("Kebijakan Privasi", PRIVACY)) }
}

/** SQL's ILIKE: % matches any run of characters, case ignored. */
private fun ilike(value: String, pattern: String): Boolean =
    Regex(pattern.split("%").joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE).matches(value)

private fun htmlPage(title: String, paragraphs: List<String>) =
    "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>" +
        paragraphs.joinToString("") { "<p class=\"MsoNormal\">$it</p>" } + "</body></html>"

private val TERMS = listOf(
    "Dengan mendaftar, Anda setuju memakai aplikasi ini hanya untuk membaca dan meminjam koleksi perpustakaan.",
    "Buku yang dipinjam dapat dibaca sampai masa pinjamnya berakhir dan tidak boleh disebarluaskan.",
)

private val PRIVACY = listOf(
    "Kami menyimpan nama, email, nomor telepon, alamat dan kecamatan Anda untuk keperluan keanggotaan.",
    "Data Anda tidak dibagikan kepada pihak lain tanpa persetujuan Anda.",
)
