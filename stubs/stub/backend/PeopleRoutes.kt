// Part of the backend stand-in (BackendStub.kt): search, friends and a user's profile tabs.
package stub.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder

/**
 * Search (books with their filter, audio and video, users), who a user follows, suggested friends,
 * a user's own feed items and their likes ("feedLikes"), and what a profile shows of a user: the
 * books they donated (their copies, "bookCopies" of category U), read ("bookReadingProgress"), and
 * the audio, video and news they opened ("accessHistory" rows of collectionType audio, video or
 * news). The followers of a user, following and unfollowing are SocialRoutes'.
 */
fun peopleRoutes(routes: Routes) {
    // The app sends the typed key already URL-encoded, so it is decoded once more here.
    routes.rest("GET", "search/books") { request ->
        request.user ?: return@rest signedOut()
        val key = request.query("query")?.let { URLDecoder.decode(it, "UTF-8") }
        Reply.ok(page(books(request.state).filter { key == null || it.containsText(key, "catalogTitle", "catalogAuthors") }
            .map { bookOf(it) }, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    // author_id: {"b.category_id"|"b.catalog_authors"|"b.catalog_publish_date": {"in": [...]}};
    // is_available=true: only books with a copy free to borrow.
    routes.rest("GET", "search/books/filter") { request ->
        request.user ?: return@rest signedOut()
        val key = request.query("id")?.let { URLDecoder.decode(it, "UTF-8") }
        val filter = inLists(request.query("author_id"))
        val authors = filter["b.catalog_authors"]?.map { URLDecoder.decode(it, "UTF-8") }
        val available = request.query("is_available") == "true"
        val rows = books(request.state).filter { book ->
            (key == null || book.containsText(key, "catalogTitle", "catalogAuthors")) &&
                filter["b.category_id"].let { it == null || book.str("categoryId") in it } &&
                (authors == null || book.str("catalogAuthors") in authors) &&
                filter["b.catalog_publish_date"].let { it == null || book.str("catalogPublishDate")?.take(4) in it } &&
                (!available || request.state.table("bookCopies").any { it.str("bookId") == book.str("id") && (it.get("availableQty")?.asInt ?: 0) > 0 })
        }
        Reply.ok(page(rows.map { bookOf(it) }, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    // id: "audio" or "video"; media_id: {"smc.id": {"in": [category ids]}}.
    routes.rest("GET", "search/multimedia") { request ->
        request.user ?: return@rest signedOut()
        val key = request.query("query")?.let { URLDecoder.decode(it, "UTF-8") }
        val categories = inLists(request.query("media_id"))["smc.id"]
            ?.map { request.state.find("multimediaCategories", it)?.str("categoryName") }
        val rows = request.state.table("multimedia").filter { media ->
            media.str("type") == request.query("id") && (key == null || media.containsText(key, "mediaTitle")) &&
                (categories == null || media.str("categoryName") in categories)
        }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "search/users") { request ->
        val viewer = request.user ?: return@rest signedOut()
        val key = request.query("query")?.let { URLDecoder.decode(it, "UTF-8") }.orEmpty()
        val rows = request.state.table("users")
            .filter { it.str("id") != viewer.str("id") && it.get("active")?.asBoolean != false && it.containsText(key, "name") }
            .map { profileOf(request.state, it, viewer) }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "users/{id}/following") { request ->
        val viewer = request.user ?: return@rest signedOut()
        val rows = request.state.table("follows").filter { it.str("followerId") == request.param("id") }
            .mapNotNull { request.state.find("users", it.str("followingId")) }
            .matching(request.query("keyword"), "users.name")
            .sortedByName(request.query("category_id"), "users.name")
            .map { profileOf(request.state, it, viewer) }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 20)))
    }
    // The app puts the name filter ({"u.name": {"ilike": ...}} or blank) where the path names a user.
    routes.rest("GET", "users/{filter}/suggestions") { request ->
        val viewer = request.user ?: return@rest signedOut()
        val followed = request.state.table("follows").filter { it.str("followerId") == viewer.str("id") }.map { it.str("followingId") }
        val rows = request.state.table("users")
            .filter { it.str("id") != viewer.str("id") && it.str("id") !in followed && it.get("active")?.asBoolean != false }
            .matching(request.param("filter"), "u.name")
            .sortedByName(request.query("category_id"), "u.name")
            .map { profileOf(request.state, it, viewer) }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 20)))
    }
    routes.rest("GET", "feeds/users/{id}") { request ->
        val viewer = request.user ?: return@rest signedOut()
        val rows = request.state.table("feeds")
            .filter { it.str("senderType") == "USER" && it.getAsJsonObject("sender")?.str("id") == request.param("id") }
            .sortedByDescending { it.str("createdAt") }.map { feedFor(request.state, it, viewer) }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("POST", "feeds/like") { request ->
        val user = request.user ?: return@rest signedOut()
        val feed = request.state.find("feeds", request.json().str("object_id")) ?: return@rest Reply.error(404, "Postingan tidak ditemukan")
        if (likeOf(request.state, feed, user) != null) return@rest Reply.error(409, "Anda sudah menyukai postingan ini")
        request.state.insert("feedLikes", JsonObject().apply {
            addProperty("feedId", feed.str("id"))
            addProperty("userId", user.str("id"))
        })
        Reply.ok(JsonObject().apply { addProperty("message", "Disukai") })
    }
    routes.rest("POST", "feeds/unlike") { request ->
        val user = request.user ?: return@rest signedOut()
        val feed = request.state.find("feeds", request.json().str("object_id")) ?: return@rest Reply.error(404, "Postingan tidak ditemukan")
        val like = likeOf(request.state, feed, user) ?: return@rest Reply.error(404, "Anda belum menyukai postingan ini")
        request.state.table("feedLikes").remove(like)
        Reply.ok(JsonObject().apply { addProperty("message", "Batal disukai") })
    }
    historyRoutes(routes)
}

/** What a profile shows of a user's reading, listening, watching and donating. */
private fun historyRoutes(routes: Routes) {
    // id: {"b.catalog_title": {"ilike": "%text%"}} or blank.
    routes.rest("GET", "shelf/donations/users") { request ->
        val viewer = request.user ?: return@rest signedOut()
        val rows = request.state.table("bookCopies")
            .filter { it.str("ownerId") == (request.query("user_id") ?: viewer.str("id")) && it.str("eLibraryCategory") == "U" }
            .mapNotNull { request.state.find("catalogs", it.str("bookId")) }.filter { !it.has("deletedAt") }
            .matching(request.query("id"), "b.catalog_title", "catalogTitle")
        Reply.ok(page(rows.map { bookOf(it) }, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    // category_id: "audio" or "video".
    routes.rest("GET", "access-history/multimedia") { request ->
        val viewer = request.user ?: return@rest signedOut()
        val rows = history(request, viewer, request.query("category_id"), "multimedia", "mediaTitle").map { (seen, media) ->
            media.deepCopy().apply {
                addProperty("collectionId", media.str("id"))
                add("progress", seen.get("progress"))
            }
        }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "news/history") { request ->
        val viewer = request.user ?: return@rest signedOut()
        val rows = history(request, viewer, "news", "news", "newsTitle").map { (_, news) ->
            news.deepCopy().apply { addProperty("collectionId", news.str("id")) }
        }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
}

/** A user's (the viewer's when none is named) opened items of [type], with the rows of [table] they name. */
private fun history(request: Request, viewer: JsonObject, type: String?, table: String, title: String): List<Pair<JsonObject, JsonObject>> {
    val key = request.query("keyword").orEmpty()
    return request.state.table("accessHistory")
        .filter { it.str("userId") == (request.query("user_id") ?: viewer.str("id")) && it.str("collectionType") == type }
        .mapNotNull { seen -> request.state.find(table, seen.str("collectionId"))?.let { seen to it } }
        .filter { it.second.containsText(key, title) }
}

/** A feed item as [viewer] sees it: whether they like it, how many do, and its comments. */
fun feedFor(state: BackendState, feed: JsonObject, viewer: JsonObject?): JsonObject = feed.deepCopy().apply {
    addProperty("hasLike", likeOf(state, feed, viewer) != null)
    addProperty("totalLike", state.table("feedLikes").count { it.str("feedId") == feed.str("id") })
    val comments = state.table("feedComments").count { it.str("feedId") == feed.str("id") }
    addProperty("hasComment", comments > 0)
    addProperty("totalComment", comments)
}

private fun likeOf(state: BackendState, feed: JsonObject, user: JsonObject?): JsonObject? =
    state.table("feedLikes").firstOrNull { it.str("feedId") == feed.str("id") && it.str("userId") == user?.str("id") }

/** The books of the catalogue that are not deleted. */
private fun books(state: BackendState) = state.table("catalogs").filter { !it.has("deletedAt") }

/** A catalogue row as BookModel reads it. */
private fun bookOf(book: JsonObject) = JsonObject().apply {
    addProperty("id", book.str("id"))
    addProperty("bookId", book.str("id"))
    addProperty("bookTitle", book.str("catalogTitle"))
    addProperty("bookAuthor", book.str("catalogAuthors"))
    addProperty("authorName", book.str("catalogAuthors"))
    addProperty("coverUrl", book.str("coverUrl"))
    addProperty("shareUrl", "book/" + book.str("id"))
}

private fun JsonObject.containsText(text: String, vararg fields: String) = fields.any { str(it).orEmpty().contains(text, true) }

/** The lists of a filter {"<field>": {"in": [...]}}, by field. */
private fun inLists(filter: String?): Map<String, List<String>> =
    filter?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject }?.entrySet()
        ?.associate { (field, value) -> field to value.asJsonObject.getAsJsonArray("in").map { it.asString } }.orEmpty()

private fun signedOut() = Reply.error(401, "Sesi tidak valid", "invalid_token")
