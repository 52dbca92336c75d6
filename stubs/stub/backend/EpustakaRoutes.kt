// Part of the backend stand-in (BackendStub.kt): an e-library's books, members and feed.
package stub.backend

import com.google.gson.JsonObject

/**
 * An e-library's book categories and books (from its "epustakaCatalogs"), its members and their
 * requests to join ("memberships": statusMembership 0 asked, 1 member, 2 refused; an "isAdmin"
 * member runs the e-library) and its feed ("feeds" rows with its epustakaId).
 */
fun epustakaRoutes(routes: Routes) {
    routes.rest("GET", "books/landing/{id}") { request ->
        val categories = catalogsOf(request.state, request.param("id"))
            .mapNotNull { request.state.find("categories", it.str("categoryId")) }.distinct()
            .map { JsonObject().apply { addProperty("category_id", it.str("id")); addProperty("category_name", it.str("categoryName")) } }
        Reply.ok(page(categories, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "books/category") { request ->
        // The home page's book tab sends its filter as id and its order as category_id (bookTab).
        val category = (request.query("id") ?: request.query("category_id"))?.takeUnless { isBookTabQuery(it) }
        val books = bookTab(request.query("id"), request.query("category_id"), catalogsOf(request.state, request.query("epustaka_id"))
            .filter { category == null || it.str("categoryId") == category })
            .map { book ->
                JsonObject().apply {
                    addProperty("id", book.str("id"))
                    addProperty("bookId", book.str("id"))
                    addProperty("bookTitle", book.str("catalogTitle"))
                    addProperty("bookAuthor", book.str("catalogAuthors"))
                    addProperty("coverUrl", book.str("coverUrl"))
                }
            }
        Reply.ok(page(books, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "epustaka/{id}/members") { request ->
        val user = request.user ?: return@rest Reply.error(401, "Sesi tidak valid", "invalid_token")
        val id = request.param("id")
        request.state.find("epustaka", id) ?: return@rest Reply.error(404, "ePustaka tidak ditemukan")
        val status = request.intQuery("status", 1)
        // Anyone may see the members; only the admin sees the requests to join.
        if (status != 1 && !isAdmin(request.state, id, user.str("id"))) return@rest Reply.error(403, "Akses ditolak")
        val query = request.query("query").orEmpty()
        val members = request.state.table("memberships")
            .filter { it.str("epustakaId") == id && it.get("statusMembership").asInt == status && !it.has("deletedAt") }
            .mapNotNull { membership ->
                request.state.find("users", membership.str("userId"))?.takeIf { it.str("name").orEmpty().contains(query, true) }?.let {
                    JsonObject().apply {
                        addProperty("id", it.str("id"))
                        addProperty("name", it.str("name"))
                        addProperty("membershipId", membership.str("id"))
                    }
                }
            }
        Reply.ok(page(members, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("POST", "epustaka/members/verification") { request ->
        val user = request.user ?: return@rest Reply.error(401, "Sesi tidak valid", "invalid_token")
        val body = request.json()
        val membership = request.state.find("memberships", body.str("membership_id"))
            ?: return@rest Reply.error(404, "Permintaan tidak ditemukan")
        if (!isAdmin(request.state, membership.str("epustakaId"), user.str("id"))) return@rest Reply.error(403, "Akses ditolak")
        val status = body.get("status")?.asInt ?: return@rest Reply.error(400, "Status wajib diisi")
        membership.addProperty("statusMembership", status)
        Reply.ok(JsonObject().apply { addProperty("message", if (status == 1) "Anggota diterima" else "Permintaan ditolak") })
    }
    routes.rest("GET", "feeds/epustaka/{id}") { request ->
        request.user ?: return@rest Reply.error(401, "Sesi tidak valid", "invalid_token")
        val feeds = request.state.table("feeds").filter { it.str("epustakaId") == request.param("id") }
            .sortedByDescending { it.str("createdAt") }
        Reply.ok(page(feeds, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
}

/** The books an e-library holds that are not deleted. */
internal fun catalogsOf(state: BackendState, epustakaId: String?): List<JsonObject> =
    state.table("epustakaCatalogs").filter { epustakaId == null || it.str("epustakaId") == epustakaId }
        .mapNotNull { state.find("catalogs", it.str("catalogId")) }.filter { !it.has("deletedAt") }

private fun isAdmin(state: BackendState, epustakaId: String?, userId: String?) = state.table("memberships").any {
    it.str("epustakaId") == epustakaId && it.str("userId") == userId && it.get("isAdmin")?.asBoolean == true
}
