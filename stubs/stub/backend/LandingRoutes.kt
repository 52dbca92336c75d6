package stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.net.URLDecoder

/**
 * The main screen's calls: the menus a school enables, banners, notifications (read or not), the
 * push token of a device, the timeline (feeds not of an e-library, with their likes and comments),
 * the books recommended most, a scanned QR code's status and page, and the
 * sign-ins on the school's local library server (DLS, an instance of this server: its account
 * check and "dls/login"). Google's token endpoint is stood in for under auth/ (oauth2/v4/token): it
 * trades the server auth code of the sign-in stand-in ("code:" and the account's address) for an
 * access token that login/google takes.
 */
fun landingRoutes(routes: Routes) {
    routes.rest("GET", "menus") { request ->
        val user = request.user ?: return@rest signedOut()
        val menus = request.state.table("menus").filter { it.str("organizationId") == user.str("organizationId") }
        Reply.ok(JsonObject().apply { add("menu", JsonArray().apply { menus.forEach { add(it) } }) })
    }
    routes.rest("GET", "banners") { request ->
        request.user ?: return@rest signedOut()
        val rows = request.state.table("banners").filter { it.str("organizationId") == request.query("show_in_browse_area") }
        Reply.ok(JsonObject().apply { add("data", JsonArray().apply { rows.forEach { add(it) } }) })
    }
    routes.rest("GET", "notifications") { request ->
        val user = request.user ?: return@rest signedOut()
        val rows = request.state.table("notifications").filter { it.str("userId") == user.str("id") }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)).apply {
            getAsJsonObject("meta").addProperty("unreadNotificationCount", rows.count { it.get("isRead")?.asBoolean != true })
        })
    }
    routes.rest("POST", "notifications/read") { request ->
        val user = request.user ?: return@rest signedOut()
        val row = request.state.find("notifications", request.json().str("notification_id"))
            ?.takeIf { it.str("userId") == user.str("id") } ?: return@rest Reply.error(404, "Notifikasi tidak ditemukan")
        row.addProperty("isRead", true)
        Reply.ok(message("Notifikasi telah dibaca"))
    }
    routes.rest("POST", "users/fcm-token") { request ->
        val user = request.user ?: return@rest signedOut()
        val token = request.json().str("fcm_token") ?: return@rest Reply.error(422, "Token kosong")
        val tokens = request.state.table("fcmTokens")
        tokens.removeIf { it.str("userId") == user.str("id") }
        request.state.insert("fcmTokens", JsonObject().apply {
            addProperty("userId", user.str("id"))
            addProperty("token", token)
        })
        Reply.ok(JsonPrimitive("Token tersimpan"))
    }
    feedRoutes(routes)
    routes.rest("GET", "books/recommendations") { request ->
        request.user ?: return@rest signedOut()
        val recommended = request.state.table("feeds").mapNotNull { it.getAsJsonObject("book")?.str("id") }
        val rows = request.state.table("catalogs").filter { !it.has("deletedAt") && it.str("id") in recommended }
            .sortedByDescending { book -> recommended.count { it == book.str("id") } }
        Reply.ok(page(rows.map { bookRow(it) }, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    qrRoutes(routes)
    dlsRoutes(routes)
    routes.pages("GET", "how-to") {
        Reply.html("<html><head><meta charset=\"utf-8\"><title>Bantuan</title></head><body><h1>Bantuan</h1>" +
            "<p>Pinjam buku dari ePustaka sekolah, baca, lalu kembalikan dari rak pinjaman.</p></body></html>")
    }
}

/**
 * One news article ({data: [it]}); reading it is kept in the reader's history. Registered after
 * the other areas' routes, so that "news/history" and the like are theirs.
 */
fun newsDetailRoutes(routes: Routes) {
    routes.rest("GET", "news/{id}") { request ->
        val user = request.user ?: return@rest signedOut()
        val news = request.state.find("news", request.param("id")) ?: return@rest Reply.error(404, "Berita tidak ditemukan")
        val history = request.state.table("accessHistory")
        if (history.none { it.str("userId") == user.str("id") && it.str("collectionId") == news.str("id") }) {
            request.state.insert("accessHistory", JsonObject().apply {
                addProperty("userId", user.str("id"))
                addProperty("collectionId", news.str("id"))
                addProperty("collectionType", "news")
            })
        }
        Reply.ok(JsonObject().apply { add("data", JsonArray().apply { add(news) }) })
    }
}

/** The timeline: the feed items of no e-library, newest first, and their comments. */
private fun feedRoutes(routes: Routes) {
    routes.rest("GET", "feeds") { request ->
        val user = request.user ?: return@rest signedOut()
        val rows = request.state.table("feeds").filter { !it.has("epustakaId") }
            .sortedByDescending { it.str("createdAt") }
            .map { feedFor(request.state, it, user) }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "feeds/comments") { request ->
        request.user ?: return@rest signedOut()
        val rows = request.state.table("feedComments").filter { it.str("feedId") == request.query("id") }.map { comment ->
            JsonObject().apply {
                addProperty("id", comment.str("id"))
                addProperty("comment", comment.str("comment"))
                add("sender", JsonObject().apply {
                    addProperty("id", comment.str("senderId"))
                    addProperty("name", request.state.find("users", comment.str("senderId"))?.str("name"))
                })
            }
        }
        Reply.ok(page(rows, 1, rows.size.coerceAtLeast(1)))
    }
    routes.rest("POST", "feeds/comments") { request ->
        val user = request.user ?: return@rest signedOut()
        val body = request.json()
        when {
            request.state.find("feeds", body.str("object_id")) == null -> Reply.error(404, "Postingan tidak ditemukan")
            body.str("comment").isNullOrBlank() -> Reply.error(422, "Komentar tidak boleh kosong")
            else -> {
                request.state.insert("feedComments", JsonObject().apply {
                    addProperty("feedId", body.str("object_id"))
                    addProperty("senderId", user.str("id"))
                    addProperty("comment", body.str("comment"))
                })
                Reply.ok(message("Komentar ditambahkan"))
            }
        }
    }
}

/** A scanned code: whether an e-library still holds the collection, and a library QR page. */
private fun qrRoutes(routes: Routes) {
    // id: the collection (an e-library's catalogue row); provider: the e-library.
    routes.rest("GET", "qr/{id}/status") { request ->
        request.user ?: return@rest signedOut()
        val active = request.state.table("epustakaCatalogs")
            .any { it.str("id") == request.param("id") && it.str("epustakaId") == request.query("provider") }
        Reply.ok(data(JsonObject().apply { addProperty("isActive", active) }))
    }
    routes.rest("GET", "quick-response/{id}") { request ->
        request.user ?: return@rest signedOut()
        val code = request.state.find("qrCodes", request.param("id")) ?: return@rest Reply.error(404, "Kode QR tidak dikenal")
        Reply.ok(data(message(code.str("message").orEmpty())))
    }
}

/** Signing in on the DLS (this server standing in for it), and Google's token endpoint. */
private fun dlsRoutes(routes: Routes) {
    routes.rest("GET", "users/check-email") { request ->
        request.state.table("users").firstOrNull { it.str("email").equals(request.query("email"), true) && it.get("verified")?.asBoolean != false }
            ?: return@rest Reply.error(404, "Email belum terdaftar di DLS", "invalid_account")
        Reply.ok(data(message("Email terdaftar")))
    }
    routes.rest("POST", "dls/login") { request ->
        val body = request.json()
        val user = request.state.table("users").firstOrNull { it.str("email").equals(body.str("email"), true) }
        if (user == null || user.str("password") != body.str("password")) return@rest Reply.error(401, "Email atau kata sandi salah", "invalid_password")
        Reply.ok(session(request.state, user))
    }
    routes.auth("POST", "oauth2/v4/token") { request ->
        val form = String(request.body).split("&").associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val email = form["code"]?.removePrefix("code:")?.takeIf { form["code"]!!.startsWith("code:") }
            ?: return@auth Reply(400, JsonObject().apply { addProperty("error", "invalid_grant") })
        val token = request.state.insert("googleTokens", JsonObject().apply { addProperty("email", email) })
        Reply.ok(JsonObject().apply { addProperty("access_token", token.str("id")) })
    }
    routes.auth("POST", "login/google") { request ->
        val body = request.json()
        val email = request.state.find("googleTokens", body.str("access_token"))?.str("email")
            ?: return@auth Reply.error(401, "Token Google tidak valid", "invalid_token")
        val user = request.state.table("users").firstOrNull { it.str("email").equals(email, true) }
            ?: return@auth Reply.error(404, "Email belum terdaftar", "invalid_account")
        Reply.ok(session(request.state, user))
    }
}

/** Whether a books/category parameter is the book tab's filter ({...}) or order ("", "b.…", "-b.…"). */
fun isBookTabQuery(value: String) = value.isEmpty() || value.startsWith("{") || value.startsWith("b.") || value.startsWith("-b.")

/**
 * The books of the home page's book tab, once each: those its [filter] keeps ({"and": [{"category_id"
 * | "catalog_authors" | "b.catalog_publish_date": {"in": [...]}}]}, the authors URL-encoded), in
 * its [order] ("b.catalog_title" by title, "-b.created_at" newest first).
 */
fun bookTab(filter: String?, order: String?, books: List<JsonObject>): List<JsonObject> {
    val conditions = filter?.takeIf { it.startsWith("{") }
        ?.let { JsonParser.parseString(it).asJsonObject.getAsJsonArray("and") }?.map { it.asJsonObject }.orEmpty()
    val kept = books.distinctBy { it.str("id") }.filter { book ->
        conditions.all { condition ->
            condition.entrySet().all { (field, value) ->
                val values = value.asJsonObject.getAsJsonArray("in").map { it.asString }
                when (field) {
                    "category_id" -> book.str("categoryId") in values
                    "catalog_authors" -> book.str("catalogAuthors") in values.map { URLDecoder.decode(it, "UTF-8").replace("\\\"", "\"") }
                    "b.catalog_publish_date" -> book.str("publishDate")?.take(4) in values
                    else -> true
                }
            }
        }
    }
    return when (order) {
        "b.catalog_title" -> kept.sortedBy { it.str("catalogTitle") }
        "-b.created_at" -> kept.sortedByDescending { it.str("createdAt") }
        else -> kept
    }
}

/** A catalogue row as BookModel reads it. */
private fun bookRow(book: JsonObject) = JsonObject().apply {
    addProperty("id", book.str("id"))
    addProperty("bookId", book.str("id"))
    addProperty("bookTitle", book.str("catalogTitle"))
    addProperty("bookAuthor", book.str("catalogAuthors"))
    addProperty("authorName", book.str("catalogAuthors"))
    addProperty("coverUrl", book.str("coverUrl"))
    addProperty("fileExt", book.str("catalogFileExt"))
}

private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

private fun signedOut() = Reply.error(401, "Sesi tidak valid", "invalid_token")
