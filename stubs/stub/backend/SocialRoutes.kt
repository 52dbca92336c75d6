// Part of the backend stand-in (BackendStub.kt): following, posts, uploads and reading notes.
package stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant
import java.util.Base64

/**
 * Teachers, following, followers, recommendations, reviews, the owners of a book's copies, posts on
 * the timeline, uploads to the storage client and the reading notes (bookmarks, highlights) the app
 * sends from the device.
 */
fun socialRoutes(routes: Routes) {
    routes.rest("GET", "teachers") { request ->
        val viewer = request.user ?: return@rest unauthorized()
        val rows = request.state.table("users")
            .filter { it.get("roleCode")?.asInt == 304 && it.str("organizationId") == request.query("school_id") }
            .matching(request.query("id"), "u.name")
            .sortedByName(request.query("query"), "u.name")
            .map { teacher ->
                val follow = followOf(request.state, viewer, teacher)
                JsonObject().apply {
                    listOf("id", "name", "avatarUrl").forEach { key -> teacher.get(key)?.let { add(key, it) } }
                    addProperty("followId", follow?.str("id"))
                    addProperty("isFollowed", follow != null)
                }
            }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 20)))
    }
    routes.rest("GET", "users/{id}/followers") { request ->
        val viewer = request.user ?: return@rest unauthorized()
        val rows = request.state.table("follows").filter { it.str("followingId") == request.param("id") }
            .mapNotNull { request.state.find("users", it.str("followerId")) }
            .matching(request.query("keyword"), "users.name")
            .sortedByName(request.query("category_id"), "users.name")
            .map { profileOf(request.state, it, viewer) }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 20)))
    }
    routes.rest("POST", "follows") { request ->
        val user = request.user ?: return@rest unauthorized()
        val attributes = request.json().getAsJsonObject("data")?.getAsJsonObject("attributes")
        val target = request.state.find("users", attributes?.str("user_id"))
        when {
            target == null -> Reply.error(404, "Pengguna tidak ditemukan")
            target.str("id") == user.str("id") -> Reply.error(422, "Tidak dapat mengikuti diri sendiri")
            followOf(request.state, user, target) != null -> Reply.error(409, "Anda sudah mengikuti pengguna ini")
            else -> {
                request.state.insert("follows", JsonObject().apply {
                    addProperty("followerId", user.str("id"))
                    addProperty("followingId", target.str("id"))
                })
                Reply.ok(message("Berhasil mengikuti"))
            }
        }
    }
    routes.rest("DELETE", "follows/{id}") { request ->
        val user = request.user ?: return@rest unauthorized()
        val follow = request.state.find("follows", request.param("id"))
        when {
            follow == null -> Reply.error(404, "Data mengikuti tidak ditemukan")
            follow.str("followerId") != user.str("id") -> Reply.error(403, "Bukan data mengikuti Anda")
            else -> {
                request.state.table("follows").remove(follow)
                Reply.ok(message("Berhenti mengikuti"))
            }
        }
    }
    routes.rest("POST", "recommendations") { request ->
        val user = request.user ?: return@rest unauthorized()
        val body = request.json()
        val targets = body.getAsJsonArray("recommendation_target") ?: JsonArray()
        val recipients = targets.mapNotNull { request.state.find("users", it.asJsonObject.str("id")) }
        val book = body.str("object_type") == "BOOK"
        val content = request.state.find(if (book) "catalogs" else "multimedia", body.str("object_id"))
        when {
            targets.size() == 0 -> Reply.error(422, "Pilih penerima rekomendasi")
            recipients.size < targets.size() -> Reply.error(404, "Penerima tidak ditemukan")
            content == null -> Reply.error(404, "Konten yang direkomendasikan tidak ditemukan")
            else -> {
                request.state.insert("feeds", feedOf(user, "USER", body.str("feed_message")).apply {
                    addProperty("type", recommendationTypes[body.str("feed_type")] ?: 1)
                    addProperty("feedType", body.str("feed_type"))
                    addProperty("organizationId", body.str("organization_id"))
                    if (book) add("book", JsonObject().apply {
                        addProperty("id", content.str("id"))
                        addProperty("bookTitle", content.str("catalogTitle"))
                        addProperty("authors", content.str("catalogAuthors"))
                    }) else add("multimedia", content)
                    add("recommendationTarget", JsonArray().apply {
                        recipients.forEach { add(JsonObject().apply { addProperty("id", it.str("id")); addProperty("name", it.str("name")) }) }
                    })
                })
                Reply.ok(message("Rekomendasi terkirim"))
            }
        }
    }
    reviewRoutes(routes)
    routes.rest("GET", "books/{id}/owners") { request ->
        request.user ?: return@rest unauthorized()
        val rows = request.state.table("bookCopies").filter { it.str("bookId") == request.param("id") }.mapNotNull { copy ->
            val library = copy.str("eLibraryCategory") == "L"
            val owner = request.state.find(if (library) "epustaka" else "users", copy.str("ownerId")) ?: return@mapNotNull null
            JsonObject().apply {
                addProperty("id", if (library) owner.str("id") else copy.str("id"))
                addProperty("name", owner.str(if (library) "epustakaName" else "name"))
                addProperty("logoUrl", owner.str(if (library) "epustakaLogo" else "avatarUrl"))
                listOf("qty", "availableQty", "eLibraryCategory").forEach { key -> add(key, copy.get(key)) }
                addProperty("createdBy", if (library) owner.str("createdBy") else owner.str("id"))
            }
        }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    postRoutes(routes)
}

private fun reviewRoutes(routes: Routes) {
    routes.rest("GET", "books/{id}/reviews") { request ->
        val viewer = request.user ?: return@rest unauthorized()
        val reviews = request.state.table("reviews").filter { it.str("bookId") == request.param("id") }
        Reply.ok(page(reviews.map { reviewOf(request.state, it) }, request.intQuery("page", 1), request.intQuery("limit", 10)).apply {
            getAsJsonObject("meta").addProperty("hasUserRatedBefore", reviews.any { it.str("userId") == viewer.str("id") })
        })
    }
    routes.rest("GET", "reviews/{id}") { request ->
        request.user ?: return@rest unauthorized()
        val review = request.state.find("reviews", request.param("id")) ?: return@rest Reply.error(404, "Ulasan tidak ditemukan")
        Reply.ok(data(reviewOf(request.state, review)))
    }
    routes.rest("POST", "reviews") { request ->
        val user = request.user ?: return@rest unauthorized()
        val body = request.json()
        val bookId = body.str("book_id")
        when {
            request.state.find("catalogs", bookId) == null -> Reply.error(404, "Buku tidak ditemukan")
            rating(body) == null -> Reply.error(422, "Rating harus antara 1 dan 5")
            request.state.table("reviews").any { it.str("bookId") == bookId && it.str("userId") == user.str("id") } ->
                Reply.error(409, "Anda sudah memberi ulasan untuk buku ini")
            else -> {
                request.state.insert("reviews", JsonObject().apply {
                    addProperty("bookId", bookId)
                    addProperty("userId", user.str("id"))
                    addProperty("ratingLevel", rating(body))
                    addProperty("ratingComment", body.str("rating_comment"))
                })
                Reply.ok(data(message("Ulasan berhasil ditambahkan")))
            }
        }
    }
    routes.rest("PUT", "reviews") { request ->
        val user = request.user ?: return@rest unauthorized()
        val body = request.json()
        val review = request.state.find("reviews", body.str("rating_id"))
        when {
            review == null -> Reply.error(404, "Ulasan tidak ditemukan")
            review.str("userId") != user.str("id") -> Reply.error(403, "Bukan ulasan Anda")
            rating(body) == null -> Reply.error(422, "Rating harus antara 1 dan 5")
            else -> {
                review.addProperty("ratingLevel", rating(body))
                review.addProperty("ratingComment", body.str("rating_comment"))
                Reply.ok(data(message("Ulasan berhasil diperbarui")))
            }
        }
    }
}

private fun postRoutes(routes: Routes) {
    routes.storage("POST", "files") { request ->
        request.user ?: return@storage unauthorized()
        val (name, bytes) = filePart(request) ?: return@storage Reply(422, JsonObject().apply { addProperty("errorMessage", "Berkas tidak ada") })
        val row = request.state.insert("files", JsonObject().apply {
            request.query("id")?.let { addProperty("id", it) }
            addProperty("schoolId", request.query("school_id"))
            addProperty("folder", request.query("folder"))
            addProperty("name", name)
            addProperty("content", Base64.getEncoder().encodeToString(bytes))
        })
        Reply.ok(JsonObject().apply { addProperty("objId", row.str("id")) })
    }
    routes.storage("GET", "files/{id}") { request ->
        val row = request.state.find("files", request.param("id")) ?: return@storage Reply.error(404, "Berkas tidak ditemukan")
        Reply.file(Base64.getDecoder().decode(row.str("content")))
    }
    routes.rest("POST", "feeds") { request ->
        val user = request.user ?: return@rest unauthorized()
        val body = request.json()
        val senderType = body.str("sender_type")
        val sender = if (senderType == "EPUSTAKA") request.state.find("epustaka", body.str("sender_id")) else user
        val imageId = body.str("image_file_id")
        when {
            senderType == "USER" && body.str("sender_id") != user.str("id") -> Reply.error(403, "Tidak dapat memposting atas nama pengguna lain")
            senderType != "USER" && senderType != "EPUSTAKA" -> Reply.error(422, "Pengirim tidak dikenal")
            sender == null -> Reply.error(404, "ePustaka tidak ditemukan")
            imageId != null && request.state.find("files", imageId) == null -> Reply.error(404, "Berkas tidak ditemukan")
            imageId == null && body.str("message").isNullOrBlank() -> Reply.error(422, "Postingan tidak boleh kosong")
            else -> {
                request.state.insert("feeds", feedOf(sender, senderType, body.str("message")).apply {
                    addProperty("type", 2)
                    if (senderType == "EPUSTAKA") addProperty("epustakaId", sender.str("id"))
                    add("post", JsonObject().apply {
                        addProperty("message", body.str("message"))
                        addProperty("imageUrl", imageId?.let { "storage/files/$it" })
                    })
                })
                Reply.ok(message("Postingan berhasil ditambahkan"))
            }
        }
    }
    // The reading notes kept on the device: each row goes to the signed-in user, once.
    mapOf("reading/bookmarks" to "bookmarks", "reading/highlights" to "bookHighlights").forEach { (path, table) ->
        routes.rest("POST", path) { request ->
            val user = request.user ?: return@rest unauthorized()
            val rows = request.json().getAsJsonArray("data") ?: JsonArray()
            rows.map { it.asJsonObject.deepCopy().apply { addProperty("userId", user.str("id")) } }.forEach { row ->
                val same = request.state.table(table).any { old ->
                    listOf("userId", "bookId", "page", "text").all { old.str(it) == row.str(it) }
                }
                if (!same) request.state.insert(table, row)
            }
            Reply.ok(message("Tersimpan"))
        }
    }
}

/** The timeline's kind of row of each recommendation: a book (1), a video (8), an audio (9). */
private val recommendationTypes = mapOf("BOOK_RECOMMENDATION" to 1, "VIDEO_RECOMMENDATION" to 8, "AUDIO_RECOMMENDATION" to 9)

/** A new feed item as TimelineModel reads it, sent by a user or an e-library ([sender]). */
private fun feedOf(sender: JsonObject, senderType: String?, message: String?) = JsonObject().apply {
    addProperty("senderType", senderType)
    add("sender", JsonObject().apply {
        addProperty("id", sender.str("id"))
        addProperty("name", sender.str("name") ?: sender.str("epustakaName"))
        addProperty("avatarUrl", sender.str("avatarUrl"))
        addProperty("logoUrl", sender.str("epustakaLogo"))
    })
    addProperty("message", message)
    addProperty("createdAt", Instant.now().toString())
}

private fun unauthorized() = Reply.error(401, "Sesi tidak valid", "invalid_token")

/** {message} */
private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

private fun followOf(state: BackendState, follower: JsonObject, user: JsonObject): JsonObject? =
    state.table("follows").firstOrNull { it.str("followerId") == follower.str("id") && it.str("followingId") == user.str("id") }

/** A review as the app reads it: its writer as sender. */
private fun reviewOf(state: BackendState, review: JsonObject): JsonObject = JsonObject().apply {
    val writer = state.find("users", review.str("userId"))
    addProperty("id", review.str("id"))
    add("sender", JsonObject().apply {
        addProperty("id", writer?.str("id"))
        addProperty("name", writer?.str("name"))
        addProperty("avatarUrl", writer?.str("avatarUrl"))
    })
    add("ratingLevel", review.get("ratingLevel"))
    add("ratingComment", review.get("ratingComment"))
}

/** The whole-star rating of a review (1 to 5), or null when there is none such. */
private fun rating(body: JsonObject): Int? =
    body.get("rating_level")?.asDouble?.takeIf { it % 1.0 == 0.0 && it in 1.0..5.0 }?.toInt()

/** The rows whose [name] matches [filter], the app's {"<field>": {"ilike": "%text%"}} (blank: all). */
fun List<JsonObject>.matching(filter: String?, field: String, name: String = "name"): List<JsonObject> {
    val pattern = filter?.takeIf { it.isNotBlank() }
        ?.let { JsonParser.parseString(it).asJsonObject.getAsJsonObject(field)?.str("ilike") } ?: return this
    val regex = Regex(pattern.split("%").joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE)
    return filter { regex.matches(it.str(name).orEmpty()) }
}

fun List<JsonObject>.sortedByName(sort: String?, field: String): List<JsonObject> =
    if (sort?.trim() == field) sortedBy { it.str("name").orEmpty().lowercase() } else this

/** The file part of a multipart upload: its name and bytes. */
private fun filePart(request: Request): Pair<String, ByteArray>? {
    val boundary = request.contentType.substringAfter("boundary=", "").takeIf { it.isNotEmpty() } ?: return null
    val text = String(request.body, Charsets.ISO_8859_1)
    val part = text.split("--$boundary").firstOrNull { it.contains("filename=\"") } ?: return null
    val name = part.substringAfter("filename=\"").substringBefore("\"")
    val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
    return name to content.toByteArray(Charsets.ISO_8859_1)
}
