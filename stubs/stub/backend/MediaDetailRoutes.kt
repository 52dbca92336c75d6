// Part of the backend stand-in (BackendStub.kt): e-libraries, news, media lists and comments.
package stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The e-libraries as the signed-in user sees them (list, detail with his membership, joining),
 * their news, the audio and video lists, the comments on an audio or a video ("comments" rows;
 * one comment per user and media, reports in "commentReports") and the playback progress sent on
 * leaving a media (the "accessHistory" rows the profile's history reads). The video files under storage/video/ are silent WAVs, as
 * the audio ones are.
 */
fun mediaDetailRoutes(routes: Routes) {
    routes.rest("GET", "epustaka") { request ->
        val user = request.user ?: return@rest signedOut()
        val keyword = request.query("keyword").orEmpty()
        val rows = request.state.table("epustaka")
            .filter { it.get("epustakaIsactive")?.asInt == 1 && it.str("epustakaName").orEmpty().contains(keyword, true) }
            .map { eLibraryOf(request.state, it, user) }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "epustaka/{id}") { request ->
        val user = request.user ?: return@rest signedOut()
        val row = request.state.find("epustaka", request.param("id")) ?: return@rest Reply.error(404, "ePustaka tidak ditemukan")
        Reply.ok(data(eLibraryOf(request.state, row, user)))
    }
    // keyword: the filter, {"n.news_status": 1} for the published news (each key "n.<field>").
    routes.rest("GET", "news") { request ->
        request.user ?: return@rest signedOut()
        val filter = request.query("keyword")?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        val rows = request.state.table("news").filter { row ->
            request.query("id").let { it == null || row.str("epustakaId") == it } &&
                filter.entrySet().all { (key, value) -> row.get(camel(key.substringAfter("."))) == value }
        }.sortedByDescending { it.str("createdAt") }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.storage("GET", "video/{name}") { request ->
        val row = request.state.table("multimedia").firstOrNull { it.str("mediaFileUrl") == "storage/video/" + request.param("name") }
            ?: return@storage Reply.error(404, "File tidak ditemukan")
        Reply.file(wav(row.get("mediaDuration")?.asInt ?: 1))
    }
    commentRoutes(routes)
    routes.rest("POST", "access-history") { request ->
        val user = request.user ?: return@rest signedOut()
        val body = request.json()
        val media = request.state.find("multimedia", body.str("media_id")) ?: return@rest Reply.error(404, "Media tidak ditemukan")
        val histories = request.state.table("accessHistory")
        histories.removeIf { it.str("userId") == user.str("id") && it.str("collectionId") == media.str("id") }
        request.state.insert("accessHistory", JsonObject().apply {
            addProperty("userId", user.str("id"))
            addProperty("collectionId", media.str("id"))
            addProperty("collectionType", media.str("type"))
            addProperty("progress", body.get("progress")?.asLong ?: 0)
        })
        Reply.ok(message("Riwayat tersimpan"))
    }
}

private fun commentRoutes(routes: Routes) {
    routes.rest("GET", "comments") { request ->
        val user = request.user ?: return@rest signedOut()
        val rows = commentsOn(request.state, request.query("keyword"), request.query("id")).map { comment ->
            JsonObject().apply {
                addProperty("id", comment.str("id"))
                addProperty("comment", comment.str("comment"))
                add("sender", JsonObject().apply {
                    addProperty("id", comment.str("senderId"))
                    addProperty("name", request.state.find("users", comment.str("senderId"))?.str("name"))
                })
                addProperty("hasReport", request.state.table("commentReports")
                    .any { it.str("commentId") == comment.str("id") && it.str("userId") == user.str("id") })
            }
        }
        Reply.ok(page(rows, 1, rows.size.coerceAtLeast(1)))
    }
    routes.rest("POST", "comments") { request ->
        val user = request.user ?: return@rest signedOut()
        val attributes = request.json().getAsJsonObject("data")?.getAsJsonObject("attributes") ?: JsonObject()
        val type = attributes.str("object_type")
        when {
            attributes.str("sender_id") != user.str("id") -> Reply.error(403, "Akses ditolak")
            attributes.str("comment").isNullOrBlank() -> Reply.error(422, "Komentar tidak boleh kosong")
            request.state.find("multimedia", attributes.str("object_id"))?.str("type")?.uppercase() != type ->
                Reply.error(404, "Media tidak ditemukan")
            commentsOn(request.state, type, attributes.str("object_id")).any { it.str("senderId") == user.str("id") } ->
                Reply.error(422, "Anda sudah mengomentari media ini")
            else -> {
                request.state.insert("comments", JsonObject().apply {
                    addProperty("objectType", type)
                    addProperty("objectId", attributes.str("object_id"))
                    addProperty("comment", attributes.str("comment"))
                    addProperty("senderId", user.str("id"))
                    addProperty("createdAt", java.time.LocalDateTime.now().toString())
                })
                Reply.ok(message("Komentar ditambahkan"))
            }
        }
    }
    routes.rest("PUT", "comments/{id}") { request ->
        val comment = ownComment(request) ?: return@rest Reply.error(403, "Akses ditolak")
        val text = request.json().getAsJsonObject("data")?.getAsJsonObject("attributes")?.str("comment")
        if (text.isNullOrBlank()) return@rest Reply.error(422, "Komentar tidak boleh kosong")
        comment.addProperty("comment", text)
        Reply.ok(message("Komentar diubah"))
    }
    routes.rest("DELETE", "comments/{id}") { request ->
        val comment = ownComment(request) ?: return@rest Reply.error(403, "Akses ditolak")
        request.state.table("comments").remove(comment)
        Reply.ok(message("Komentar dihapus"))
    }
    routes.rest("POST", "comments/report") { request ->
        val user = request.user ?: return@rest signedOut()
        val body = request.json()
        val comment = request.state.find("comments", body.str("comment_id")) ?: return@rest Reply.error(404, "Komentar tidak ditemukan")
        val reports = request.state.table("commentReports")
        when {
            body.str("reason").isNullOrBlank() -> Reply.error(422, "Alasan wajib diisi")
            reports.any { it.str("commentId") == comment.str("id") && it.str("userId") == user.str("id") } ->
                Reply.error(422, "Anda sudah melaporkan komentar ini")
            else -> {
                request.state.insert("commentReports", JsonObject().apply {
                    addProperty("commentId", comment.str("id"))
                    addProperty("userId", user.str("id"))
                    addProperty("reason", body.str("reason"))
                })
                Reply.ok(message("Komentar dilaporkan"))
            }
        }
    }
}

/**
 * A media's detail for [user]: its file as a full address, whether he has commented on it, and
 * the other media of its kind and category.
 */
fun mediaDetailOf(request: Request, row: JsonObject, user: JsonObject): JsonObject = row.deepCopy().apply {
    row.str("mediaFileUrl")?.let { addProperty("mediaFileUrl", request.root + it) }
    addProperty("hasComment", commentsOn(request.state, row.str("type")?.uppercase(), row.str("id")).any { it.str("senderId") == user.str("id") })
    add("related_media", JsonArray().apply {
        request.state.table("multimedia").filter {
            it.str("id") != row.str("id") && it.str("type") == row.str("type") && it.str("categoryName") == row.str("categoryName")
        }.forEach { add(it) }
    })
}

/** An e-library as EpustakaModel.Data reads it, with [user]'s membership and its counts. */
private fun eLibraryOf(state: BackendState, row: JsonObject, user: JsonObject): JsonObject {
    val id = row.str("id")
    val membership = membershipOf(state, id, user.str("id"))
    return JsonObject().apply {
        addProperty("id", id)
        addProperty("epustakaName", row.str("epustakaName"))
        addProperty("epustakaAbout", row.str("epustakaAbout"))
        addProperty("epustakaCategory", row.str("epustakaCategory"))
        addProperty("epustakaIsPrivate", row.get("epustakaIsprivate")?.asInt == 1)
        addProperty("hasJoin", membership != null)
        addProperty("memberStatus", membership?.get("statusMembership")?.asInt)
        addProperty("collectionCount", catalogsOf(state, id).size)
        addProperty("copyCount", state.table("bookCopies").filter { it.str("ownerId") == id }.sumOf { it.get("qty").asInt })
        addProperty("memberCount", state.table("memberships")
            .count { it.str("epustakaId") == id && it.get("statusMembership").asInt == 1 && !it.has("deletedAt") })
        addProperty("shareUrl", "epustaka/$id")
    }
}

private fun membershipOf(state: BackendState, eLibraryId: String?, userId: String?) = state.table("memberships")
    .firstOrNull { it.str("epustakaId") == eLibraryId && it.str("userId") == userId && !it.has("deletedAt") }

/** The comments on the media [id] of [type] ("AUDIO" or "VIDEO"), newest first. */
private fun commentsOn(state: BackendState, type: String?, id: String?) = state.table("comments")
    .filter { it.str("objectType") == type && it.str("objectId") == id }.sortedByDescending { it.str("createdAt") }

/** The comment {id} when the signed-in user wrote it. */
private fun ownComment(request: Request): JsonObject? = request.state.find("comments", request.param("id"))
    ?.takeIf { request.user != null && it.str("senderId") == request.user?.str("id") }

/** "news_status" → "newsStatus", the row's field. */
private fun camel(name: String) = name.split("_").mapIndexed { i, part -> if (i == 0) part else part.replaceFirstChar { it.uppercase() } }.joinToString("")

private fun message(text: String) = JsonObject().apply { add("data", JsonObject().apply { addProperty("message", text) }) }

private fun signedOut() = Reply.error(401, "Sesi tidak valid", "invalid_token")
