// Part of the backend stand-in (BackendStub.kt): a book's detail, borrowing and the shelf.
package stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate

/**
 * A book's detail and the borrowing around it: the e-libraries that hold it ("epustakaCatalogs")
 * and their copies ("bookCopies": a DRM book lends as many as it has), joining an e-library
 * ("memberships"), loans ("loans", through the MCCP agent's agent/books/borrow), the queue
 * ("queues"), returning, the user's shelf (on loan, queue, history, reviews, donations) and a
 * book's donors ("bookDonors"), readers and queue.
 */
fun bookRoutes(routes: Routes) {
    routes.rest("GET", "books/{id}") { request ->
        val user = request.user ?: return@rest unauthorized()
        val book = catalogOf(request.state, request.param("id")) ?: return@rest Reply.error(404, "Buku tidak ditemukan")
        Reply.ok(data(bookOf(request, book, user, request.query("category"))))
    }
    routes.rest("POST", "books/{id}/borrow") { request ->
        val user = request.user ?: return@rest unauthorized()
        val book = catalogOf(request.state, request.param("id")) ?: return@rest Reply.error(404, "Buku tidak ditemukan")
        val loans = request.state.table("loans").filter { it.str("userId") == user.str("id") && it.str("bookId") == book.str("id") }
        val loan = loans.firstOrNull { it.get("active").asBoolean }
        Reply.ok(JsonObject().apply {
            addProperty("code", "SUCCESS")
            add("data", if (loan != null) loanOf(request, loan, user) else JsonObject().apply {
                addProperty("hasBorrow", false)
                addProperty("hasBorrowBefore", loans.isNotEmpty())
            })
        })
    }
    routes.rest("GET", "books/{id}/epustaka") { request ->
        val user = request.user ?: return@rest unauthorized()
        val school = request.query("keyword").orEmpty()
        val holders = holdersOf(request.state, request.param("id")).filter { school.isBlank() || it.str("organizationId") == school }
        val library = holders.firstOrNull { memberOf(request.state, it.str("id"), user)?.get("statusMembership")?.asInt == 1 }
            ?: holders.firstOrNull() ?: return@rest Reply.error(404, "Buku tidak tersedia di ePustaka sekolah Anda")
        Reply.ok(data(epustakaOf(request.state, library, request.param("id"), user)))
    }
    routes.rest("POST", "epustaka/members") { request ->
        val user = request.user ?: return@rest unauthorized()
        val body = request.json()
        val library = request.state.find("epustaka", body.str("epustaka_id")) ?: return@rest Reply.error(404, "ePustaka tidak ditemukan")
        if (body.getAsJsonArray("user_ids")?.map { it.asString } != listOf(user.str("id"))) return@rest Reply.error(403, "Akses ditolak")
        val member = memberOf(request.state, library.str("id"), user)
        val private = library.get("epustakaIsprivate")?.asInt == 1
        val text = when (member?.get("statusMembership")?.asInt) {
            1 -> return@rest Reply.error(409, "Anda sudah menjadi anggota ePustaka ini")
            0 -> return@rest Reply.error(409, "Permintaan Anda masih menunggu persetujuan")
            null -> {
                request.state.insert("memberships", JsonObject().apply {
                    addProperty("epustakaId", library.str("id"))
                    addProperty("userId", user.str("id"))
                    addProperty("statusMembership", if (private) 0 else 1)
                })
                if (private) "Permintaan bergabung terkirim" else "Berhasil bergabung"
            }
            else -> {
                member.addProperty("statusMembership", 0)
                "Permintaan perpanjangan terkirim"
            }
        }
        Reply.ok(data(JsonObject().apply { addProperty("message", text) }))
    }
    routes.agent("POST", "books/borrow") { request ->
        val user = request.user ?: return@agent unauthorized()
        val body = request.json()
        val book = catalogOf(request.state, body.str("book_id")) ?: return@agent Reply.error(404, "Buku tidak ditemukan")
        val library = holdersOf(request.state, book.str("id")).firstOrNull { it.str("id") == body.str("epustaka_id") }
            ?: return@agent Reply.error(404, "Buku tidak ada di ePustaka ini")
        val copy = copyOf(request.state, book.str("id"), library.str("id"))
        fun refuse(code: String, text: String) = Reply.ok(JsonObject().apply { addProperty("code", code); addProperty("message", text) })
        when {
            !mayUse(request.state, library, user) -> refuse("NOT_MEMBER", "Anda belum menjadi anggota ePustaka ini")
            activeLoan(request.state, user, book.str("id")) != null -> refuse("ALREADY_BORROWED", "Anda sedang meminjam buku ini")
            drm(book) && (copy?.get("availableQty")?.asInt ?: 0) <= 0 -> refuse("OUT_OF_STOCK", "Stok buku sedang habis")
            else -> {
                if (drm(book)) copy!!.addProperty("availableQty", copy.get("availableQty").asInt - 1)
                val loan = request.state.insert("loans", JsonObject().apply {
                    addProperty("userId", user.str("id"))
                    addProperty("bookId", book.str("id"))
                    addProperty("epustakaId", library.str("id"))
                    addProperty("borrowKey", request.state.newId())
                    addProperty("active", true)
                    addProperty("borrowedAt", LocalDate.now().toString())
                    addProperty("endDate", LocalDate.now().plusDays(14).toString())
                })
                request.state.table("queues").removeIf { it.str("userId") == user.str("id") && it.str("bookId") == book.str("id") }
                Reply.ok(JsonObject().apply {
                    addProperty("code", "SUCCESS")
                    addProperty("message", "Buku berhasil dipinjam")
                    add("data", loanOf(request, loan, user))
                })
            }
        }
    }
    routes.rest("POST", "queues") { request ->
        val user = request.user ?: return@rest unauthorized()
        val body = request.json()
        val book = catalogOf(request.state, body.str("book_id")) ?: return@rest Reply.error(404, "Buku tidak ditemukan")
        val library = request.state.find("epustaka", body.str("epustaka_id")) ?: return@rest Reply.error(404, "ePustaka tidak ditemukan")
        val queue = request.state.table("queues").filter { it.str("bookId") == book.str("id") }
        when {
            !mayUse(request.state, library, user) -> Reply.error(403, "Anda belum menjadi anggota ePustaka ini")
            (copyOf(request.state, book.str("id"), library.str("id"))?.get("availableQty")?.asInt ?: 0) > 0 ->
                Reply.error(422, "Buku masih tersedia, silakan pinjam")
            activeLoan(request.state, user, book.str("id")) != null -> Reply.error(409, "Anda sedang meminjam buku ini")
            queue.any { it.str("userId") == user.str("id") } -> Reply.error(409, "Anda sudah ada di antrean buku ini")
            else -> {
                request.state.insert("queues", JsonObject().apply {
                    addProperty("userId", user.str("id"))
                    addProperty("bookId", book.str("id"))
                    addProperty("epustakaId", library.str("id"))
                })
                Reply.ok(data(JsonObject().apply { addProperty("message", "Anda masuk antrean ke-${queue.size + 1}") }))
            }
        }
    }
    routes.rest("DELETE", "queues/{id}") { request ->
        val user = request.user ?: return@rest unauthorized()
        val row = request.state.find("queues", request.param("id"))?.takeIf { it.str("userId") == user.str("id") }
            ?: return@rest Reply.error(404, "Antrean tidak ditemukan")
        request.state.table("queues").remove(row)
        Reply.ok(data(JsonObject().apply { addProperty("message", "Antrean dibatalkan") }))
    }
    routes.rest("POST", "shelf/return") { request ->
        val user = request.user ?: return@rest unauthorized()
        val loan = activeLoan(request.state, user, request.json().str("book_id"))
            ?: return@rest Reply.error(404, "Anda tidak sedang meminjam buku ini")
        loan.addProperty("active", false)
        loan.addProperty("returnedAt", LocalDate.now().toString())
        val book = request.state.find("catalogs", loan.str("bookId"))
        copyOf(request.state, loan.str("bookId"), loan.str("epustakaId"))?.takeIf { book != null && drm(book) }?.let {
            it.addProperty("availableQty", it.get("availableQty").asInt + 1)
        }
        Reply.ok(JsonObject().apply { addProperty("message", "Buku berhasil dikembalikan") })
    }
    shelfRoutes(routes)
    bookPeopleRoutes(routes)
}

/** The user's shelf: on loan, the queue, what they read (and reviewed), what they donated. */
private fun shelfRoutes(routes: Routes) {
    routes.rest("GET", "shelf/borrowed") { request ->
        val user = request.user ?: return@rest unauthorized()
        val owner = request.query("user_id") ?: user.str("id")
        val rows = request.state.table("loans").filter { it.str("userId") == owner && it.get("active").asBoolean }.mapNotNull { loan ->
            rowOf(request.state, loan.str("bookId"), loan.str("id"))?.apply {
                val url = loanOf(request, loan, user)
                listOf("urlFile", "borrowKey", "epustakaId").forEach { add(it, url.get(it)) }
                addProperty("borrowEndDate", loan.str("endDate"))
            }
        }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "shelf/queue") { request ->
        val user = request.user ?: return@rest unauthorized()
        val owner = request.query("user_id") ?: user.str("id")
        val rows = request.state.table("queues").filter { it.str("userId") == owner }.mapNotNull { queue ->
            rowOf(request.state, queue.str("bookId"), queue.str("id"))?.apply { addProperty("epustakaId", queue.str("epustakaId")) }
        }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "shelf/history") { request ->
        val user = request.user ?: return@rest unauthorized()
        val text = request.query("category").orEmpty()
        val reader = request.query("user_id") ?: user.str("id")
        // What a user read: the books borrowed, then those opened (with a reading progress).
        val opened = request.state.table("bookReadingProgress").filter { it.str("userId") == reader }
            .mapNotNull { rowOf(request.state, it.str("bookId"), it.str("bookId")) }
        val rows = (readBy(request.state, reader) + opened).distinctBy { it.str("bookId") }
            .filter { it.str("bookTitle").orEmpty().contains(text, ignoreCase = true) }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "shelf/reviews") { request ->
        val user = request.user ?: return@rest unauthorized()
        val rows = readBy(request.state, user.str("id")).onEach { row ->
            request.state.table("reviews").firstOrNull { it.str("bookId") == row.str("id") && it.str("userId") == user.str("id") }?.let {
                row.addProperty("ratingId", it.str("id"))
                row.add("ratingLevel", it.get("ratingLevel"))
                row.add("ratingComment", it.get("ratingComment"))
            }
        }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "shelf/donations") { request ->
        val user = request.user ?: return@rest unauthorized()
        val title = request.query("id")?.takeIf { it.isNotBlank() }
            ?.let { JsonParser.parseString(it).asJsonObject.getAsJsonObject("b.catalog_title")?.str("ilike") }
        val pattern = title?.let { Regex(it.split("%").joinToString(".*") { part -> Regex.escape(part) }, RegexOption.IGNORE_CASE) }
        val rows = request.state.table("bookDonors").filter { it.str("userId") == user.str("id") }
            .mapNotNull { rowOf(request.state, it.str("bookId"), it.str("bookId")) }
            .filter { pattern == null || pattern.matches(it.str("bookTitle").orEmpty()) }
            .onEach { row ->
                holdersOf(request.state, row.str("id")).firstOrNull()?.let { library ->
                    row.add("epustaka", JsonObject().apply { addProperty("id", library.str("id")) })
                }
            }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
}

/** The people around a book: its donors, its readers (now or ever) and its queue. */
private fun bookPeopleRoutes(routes: Routes) {
    fun people(request: Request, ids: List<String?>): Reply {
        val viewer = request.user ?: return unauthorized()
        val rows = ids.distinct().mapNotNull { request.state.find("users", it) }.map { profileOf(request.state, it, viewer) }
        return Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "books/{id}/donors") { request ->
        people(request, request.state.table("bookDonors").filter { it.str("bookId") == request.param("id") }.map { it.str("userId") })
    }
    routes.rest("GET", "books/{id}/borrowers") { request ->
        val active = request.query("category_id") == "active"
        people(request, request.state.table("loans")
            .filter { it.str("bookId") == request.param("id") && (!active || it.get("active").asBoolean) }.map { it.str("userId") })
    }
    routes.rest("GET", "books/{id}/queue") { request ->
        people(request, request.state.table("queues").filter { it.str("bookId") == request.param("id") }.map { it.str("userId") })
    }
}

private fun unauthorized() = Reply.error(401, "Sesi tidak valid", "invalid_token")

private fun catalogOf(state: BackendState, id: String?) = state.find("catalogs", id)?.takeIf { !it.has("deletedAt") }

private fun drm(book: JsonObject) = book.get("usingDrm")?.asBoolean == true

/** The active e-libraries that hold the book [bookId]. */
private fun holdersOf(state: BackendState, bookId: String?): List<JsonObject> =
    state.table("epustakaCatalogs").filter { it.str("catalogId") == bookId }
        .mapNotNull { state.find("epustaka", it.str("epustakaId")) }.filter { it.get("epustakaIsactive")?.asInt == 1 }

private fun copyOf(state: BackendState, bookId: String?, epustakaId: String?) = state.table("bookCopies")
    .firstOrNull { it.str("bookId") == bookId && it.str("ownerId") == epustakaId && it.str("eLibraryCategory") == "L" }

private fun memberOf(state: BackendState, epustakaId: String?, user: JsonObject) = state.table("memberships")
    .firstOrNull { it.str("epustakaId") == epustakaId && it.str("userId") == user.str("id") && !it.has("deletedAt") }

/** A public e-library lends to everyone, a private one to its members. */
private fun mayUse(state: BackendState, library: JsonObject, user: JsonObject) =
    library.get("epustakaIsprivate")?.asInt != 1 || memberOf(state, library.str("id"), user)?.get("statusMembership")?.asInt == 1

private fun activeLoan(state: BackendState, user: JsonObject, bookId: String?) = state.table("loans")
    .firstOrNull { it.str("userId") == user.str("id") && it.str("bookId") == bookId && it.get("active").asBoolean }

/** An e-library as EpustakaModel.Data reads it, with the viewer's membership and its copies of [bookId]. */
private fun epustakaOf(state: BackendState, library: JsonObject, bookId: String?, viewer: JsonObject) = JsonObject().apply {
    val member = memberOf(state, library.str("id"), viewer)?.get("statusMembership")?.asInt
    val copy = copyOf(state, bookId, library.str("id"))
    addProperty("id", library.str("id"))
    addProperty("epustakaName", library.str("epustakaName"))
    addProperty("epustakaLogo", library.str("epustakaLogo"))
    addProperty("epustakaIsPrivate", library.get("epustakaIsprivate")?.asInt == 1)
    addProperty("hasJoin", member == 1)
    addProperty("memberStatus", member)
    addProperty("availableQty", copy?.get("availableQty")?.asInt ?: 0)
    addProperty("totalQty", copy?.get("qty")?.asInt ?: 0)
    addProperty("epustakaCatalogId", state.table("epustakaCatalogs")
        .firstOrNull { it.str("epustakaId") == library.str("id") && it.str("catalogId") == bookId }?.str("id"))
}

/** A short book row of a list: [id] (the list's own entry, or the book), the book's id, title, author, cover, file. */
private fun rowOf(state: BackendState, bookId: String?, id: String?): JsonObject? = catalogOf(state, bookId)?.let { book ->
    JsonObject().apply {
        addProperty("id", id)
        addProperty("bookId", book.str("id"))
        addProperty("bookTitle", book.str("catalogTitle"))
        addProperty("bookAuthor", book.str("catalogAuthors"))
        addProperty("coverUrl", book.str("coverUrl"))
        addProperty("fileExt", book.str("catalogFileExt"))
        addProperty("usingDrm", drm(book))
    }
}

/** The books [userId] has borrowed, the last first, once each. */
private fun readBy(state: BackendState, userId: String?): List<JsonObject> =
    state.table("loans").filter { it.str("userId") == userId }.reversed().mapNotNull { it.str("bookId") }.distinct()
        .mapNotNull { rowOf(state, it, it) }

/** The file of a book: its "bookFiles" row's name, under storage/books/ (a DRM one as a path the app completes). */
private fun urlFileOf(request: Request, book: JsonObject): String {
    val name = request.state.table("bookFiles").firstOrNull { it.str("bookId") == book.str("id") }?.str("id")
        ?: (book.str("id") + "." + book.str("catalogFileExt"))
    return if (drm(book)) "books/$name" else request.root + "storage/books/$name"
}

/** A loan as BookBorrowModel.Data reads it. */
private fun loanOf(request: Request, loan: JsonObject, viewer: JsonObject) = JsonObject().apply {
    val book = request.state.find("catalogs", loan.str("bookId"))!!
    addProperty("hasBorrow", loan.get("active").asBoolean)
    addProperty("hasBorrowBefore", true)
    addProperty("bookId", book.str("id"))
    addProperty("epustakaId", loan.str("epustakaId"))
    addProperty("borrowKey", loan.str("borrowKey"))
    addProperty("urlFile", urlFileOf(request, book))
    request.state.find("epustaka", loan.str("epustakaId"))?.let { add("epustaka", epustakaOf(request.state, it, book.str("id"), viewer)) }
}

/** A book as BookModel reads it on its detail, in the e-library [epustakaId] (else its first). */
private fun bookOf(request: Request, book: JsonObject, viewer: JsonObject, epustakaId: String?) = JsonObject().apply {
    val state = request.state
    val id = book.str("id")
    val library = holdersOf(state, id).let { all -> all.firstOrNull { it.str("id") == epustakaId } ?: all.firstOrNull() }
    val copies = state.table("bookCopies").filter { it.str("bookId") == id && it.str("eLibraryCategory") == "L" }
        .filter { epustakaId == null || it.str("ownerId") == epustakaId }
    val loans = state.table("loans").filter { it.str("bookId") == id }
    val ratings = state.table("reviews").filter { it.str("bookId") == id }.map { it.get("ratingLevel").asDouble }
    addProperty("id", id)
    addProperty("bookId", id)
    addProperty("bookTitle", book.str("catalogTitle"))
    addProperty("bookAuthor", book.str("catalogAuthors"))
    addProperty("coverUrl", book.str("coverUrl"))
    addProperty("fileExt", book.str("catalogFileExt"))
    addProperty("usingDrm", drm(book))
    addProperty("price", book.get("price")?.asInt ?: 0)
    addProperty("bookDescription", book.str("catalogDescription") ?: "Belum ada deskripsi")
    addProperty("publishDate", book.str("publishDate"))
    addProperty("bookIsbn", book.str("isbn"))
    addProperty("categoryName", state.find("categories", book.str("categoryId"))?.str("categoryName"))
    add("catalogInfo", JsonObject().apply { addProperty("organizationName", book.str("publisher")) })
    val citations = state.table("citations").filter { it.str("bookId") == id }
    addProperty("citationCount", citations.size)
    addProperty("citationUserCount", citations.map { it.str("userId") }.distinct().size)
    addProperty("queueCount", state.table("queues").count { it.str("bookId") == id })
    addProperty("activeBorrowCount", loans.count { it.get("active").asBoolean })
    addProperty("allUserBorrowCount", loans.map { it.str("userId") }.distinct().size)
    addProperty("allQty", copies.sumOf { it.get("qty").asInt })
    addProperty("availableQty", copies.sumOf { it.get("availableQty").asInt })
    if (ratings.isNotEmpty()) addProperty("avgRating", ratings.average())
    library?.let {
        add("epustaka", epustakaOf(state, it, id, viewer))
        addProperty("epustakaId", it.str("id"))
        addProperty("epustakaCatalogId", epustakaOf(state, it, id, viewer).str("epustakaCatalogId"))
    }
    add("relatedBooks", JsonArray().apply {
        state.table("catalogs").filter { it.str("categoryId") == book.str("categoryId") && it.str("id") != id && !it.has("deletedAt") }
            .forEach { add(rowOf(state, it.str("id"), it.str("id"))) }
    })
}
