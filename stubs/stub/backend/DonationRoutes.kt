// Part of the backend stand-in (BackendStub.kt): book donations, the donation box and its invoice.
package stub.backend

import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64

/**
 * Donations: the books e-libraries ask donors for ("donationRequests"), the donor's donation box
 * ("orderBoxes" with their "orderBoxDetails"), the invoice a donation gives (by one of the
 * "paymentMethods" TrainingRoutes lists) and the proof of payment, uploaded through an upload URL.
 * Payment is a billing service: nothing here marks an order paid. A box is open (0) until it is
 * ordered; an order waits for payment (1) until its proof is sent, then for verification (2).
 */
fun donationRoutes(routes: Routes) {
    routes.rest("GET", "donations/books") { request ->
        request.user ?: return@rest signedOut()
        val search = request.query("query").orEmpty().lowercase()
        val books = request.state.table("donationRequests").mapNotNull { donationBook(request.state, it) }
            .filter { it.str("bookTitle").orEmpty().lowercase().contains(search) }
        val sorted = when (request.query("id")) {
            "highest_price" -> books.sortedByDescending { it.get("price").asInt }
            "lowest_price" -> books.sortedBy { it.get("price").asInt }
            "alphabet" -> books.sortedBy { it.str("bookTitle") }
            else -> books.sortedByDescending { it.str("createdAt") }
        }
        Reply.ok(page(sorted, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("POST", "order-boxes") { request ->
        val user = request.user ?: return@rest signedOut()
        val body = request.json()
        val copies = body.get("number_of_copy")?.asInt ?: 0
        val asked = request.state.table("donationRequests").firstOrNull {
            it.str("catalogId") == body.str("order_object_id") &&
                (body.str("epustaka_id") == null || it.str("epustakaId") == body.str("epustaka_id"))
        }
        when {
            asked == null -> Reply.error(404, "Buku ini tidak dibuka untuk donasi")
            copies < 1 -> Reply.error(422, "Jumlah eksemplar minimal 1")
            else -> {
                val box = request.state.table("orderBoxes").firstOrNull { isOpenBox(it, user) }
                    ?: request.state.insert("orderBoxes", JsonObject().apply {
                        addProperty("userId", user.str("id"))
                        addProperty("category", "DONATION")
                        addProperty("paymentStatus", 0)
                        addProperty("createdAt", now())
                    })
                val line = linesOf(request.state, box).firstOrNull { it.str("requestId") == asked.str("id") }
                    ?: request.state.insert("orderBoxDetails", JsonObject().apply {
                        addProperty("boxId", box.str("id"))
                        addProperty("requestId", asked.str("id"))
                        addProperty("orderType", body.str("order_type") ?: "BOOK")
                        addProperty("catalogId", asked.str("catalogId"))
                        addProperty("epustakaId", asked.str("epustakaId"))
                        addProperty("numberOfCopy", 0)
                        addProperty("price", asked.get("price").asInt)
                    })
                val total = line.get("numberOfCopy").asInt + copies
                line.addProperty("numberOfCopy", total)
                line.addProperty("discountAmount", total * (asked.get("discountAmount")?.asInt ?: 0))
                Reply.ok(data(JsonObject().apply { addProperty("message", "Buku dimasukkan ke kotak donasi") }))
            }
        }
    }
    routes.rest("GET", "order-boxes") { request ->
        val user = request.user ?: return@rest signedOut()
        val ongoing = request.query("query") == "ongoing"
        val rows = request.state.table("orderBoxes").filter {
            it.str("userId") == user.str("id") && it.str("category") == (request.query("category_id") ?: "DONATION") &&
                (!ongoing || it.get("paymentStatus").asInt <= 2)
        }.sortedByDescending { it.str("createdAt") }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "order-boxes/{id}") { request ->
        val user = request.user ?: return@rest signedOut()
        val box = request.state.find("orderBoxes", request.param("id"))?.takeIf { it.str("userId") == user.str("id") }
            ?: return@rest Reply.error(404, "Kotak donasi tidak ditemukan")
        val lines = linesOf(request.state, box).map { line ->
            JsonObject().apply {
                listOf("id", "orderType", "numberOfCopy", "price", "discountAmount").forEach { add(it, line.get(it)) }
                add("orderObject", request.state.find("catalogs", line.str("catalogId"))?.let { book(it) })
                add("epustaka", request.state.find("epustaka", line.str("epustakaId")))
            }
        }
        Reply.ok(page(lines, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("POST", "donations") { request ->
        val user = request.user ?: return@rest signedOut()
        val body = request.json()
        val method = request.state.table("paymentMethods").firstOrNull { it.str("paymentType") == body.str("payment_type") }
        val box = request.state.table("orderBoxes").firstOrNull { isOpenBox(it, user) }
        val lines = box?.let { linesOf(request.state, it) }.orEmpty()
        when {
            method == null -> Reply.error(422, "Metode pembayaran tidak dikenal")
            box == null || lines.isEmpty() -> Reply.error(404, "Kotak donasi kosong")
            else -> {
                val amount = lines.sumOf { it.get("price").asInt * it.get("numberOfCopy").asInt }
                val discount = lines.sumOf { it.get("discountAmount").asInt }
                val fixedFee = method.get("adminFeeCurrency")?.asInt ?: 0
                val fee = if (fixedFee != 0) fixedFee
                    else ((method.get("adminFeePercentage")?.asDouble ?: 0.0) / 100 * (amount - discount)).toInt()
                val ordered = OffsetDateTime.now(ZoneOffset.ofHours(8)).truncatedTo(ChronoUnit.SECONDS)
                box.apply {
                    addProperty("paymentStatus", 1)
                    addProperty("createdAt", ordered.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
                    addProperty("expiredAt", ordered.plusDays(1).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
                    addProperty("transactionId", request.state.newId())
                    addProperty("transactionCode", "DON-" + box.str("id")!!.takeLast(6).uppercase())
                    addProperty("invoiceUrl", request.root + "pages/invoices/" + box.str("id"))
                    listOf("paymentType", "displayName", "iconUrl").forEach { add(it, method.get(it)) }
                    addProperty("amount", amount)
                    addProperty("discountAmount", discount)
                    addProperty("serviceFeeAmount", fee)
                    addProperty("taxAmount", (fee * (method.get("taxPercentage")?.asInt ?: 0) / 100.0).toInt())
                }
                Reply.ok(data(JsonObject().apply { addProperty("invoiceUrl", box.str("invoiceUrl")) }))
            }
        }
    }
    routes.rest("GET", "orders/{id}/invoice") { request ->
        val user = request.user ?: return@rest signedOut()
        val order = request.state.find("orderBoxes", request.param("id"))
            ?.takeIf { it.str("userId") == user.str("id") && it.get("paymentStatus").asInt > 0 }
            ?: return@rest Reply.error(404, "Tagihan tidak ditemukan")
        Reply.ok(data(order))
    }
    routes.pages("GET", "invoices/{id}") { request ->
        val order = request.state.find("orderBoxes", request.param("id"))?.takeIf { it.has("transactionCode") }
            ?: return@pages Reply.error(404, "Tagihan tidak ditemukan")
        val total = listOf("amount", "serviceFeeAmount", "taxAmount").sumOf { order.get(it).asInt } - order.get("discountAmount").asInt
        val status = if (order.get("paymentStatus").asInt == 1) "Menunggu pembayaran" else "Menunggu verifikasi"
        Reply.html("<html><body><h1>Tagihan ${order.str("transactionCode")}</h1><p>Total: Rp $total</p><p>$status</p></body></html>")
    }
    routes.rest("GET", "files/upload-url") { request ->
        val user = request.user ?: return@rest signedOut()
        val upload = request.state.insert("uploads", JsonObject().apply {
            addProperty("userId", user.str("id"))
            addProperty("key", request.query("extention_file"))
            addProperty("type", request.query("type"))
        })
        Reply.ok(data(fileLink(request, upload)))
    }
    routes.storage("PUT", "uploads/{id}") { request ->
        val upload = request.state.find("uploads", request.param("id")) ?: return@storage Reply.error(404, "Alamat unggah tidak dikenal")
        upload.addProperty("content", Base64.getEncoder().encodeToString(request.body))
        upload.addProperty("contentType", request.contentType)
        Reply(200, null)
    }
    routes.storage("GET", "uploads/{id}") { request ->
        val upload = request.state.find("uploads", request.param("id"))?.takeIf { it.has("content") }
            ?: return@storage Reply.error(404, "Berkas tidak ditemukan")
        Reply.file(Base64.getDecoder().decode(upload.str("content")))
    }
    routes.rest("GET", "files/download-url") { request ->
        request.user ?: return@rest signedOut()
        val upload = request.state.find("uploads", request.query("key"))?.takeIf { it.has("content") }
            ?: return@rest Reply.error(404, "Berkas belum diunggah")
        Reply.ok(data(fileLink(request, upload)))
    }
    routes.rest("POST", "payments/proof") { request ->
        val user = request.user ?: return@rest signedOut()
        val body = request.json()
        val order = request.state.table("orderBoxes").firstOrNull {
            it.str("userId") == user.str("id") && it.str("transactionId") == body.str("transaction_id")
        }
        val proof = body.str("proof_of_payment_url").orEmpty()
        val uploaded = request.state.find("uploads", proof.substringAfterLast("storage/uploads/"))?.has("content") == true
        when {
            order == null -> Reply.error(404, "Transaksi tidak ditemukan")
            order.get("paymentStatus").asInt != 1 -> Reply.error(409, "Transaksi tidak sedang menunggu pembayaran")
            !uploaded -> Reply.error(422, "Bukti pembayaran belum diunggah")
            else -> {
                order.addProperty("paymentStatus", 2)
                order.addProperty("proofOfPaymentUrl", proof)
                Reply.ok(data(order))
            }
        }
    }
}

private fun signedOut() = Reply.error(401, "Sesi tidak valid", "invalid_token")

private fun now(): String =
    OffsetDateTime.now(ZoneOffset.ofHours(8)).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

private fun isOpenBox(box: JsonObject, user: JsonObject) =
    box.str("userId") == user.str("id") && box.str("category") == "DONATION" && box.get("paymentStatus").asInt == 0

private fun linesOf(state: BackendState, box: JsonObject) = state.table("orderBoxDetails").filter { it.str("boxId") == box.str("id") }

/** A catalogue item as BookModel reads it. */
private fun book(catalog: JsonObject) = JsonObject().apply {
    addProperty("id", catalog.str("id"))
    addProperty("bookId", catalog.str("id"))
    addProperty("bookTitle", catalog.str("catalogTitle"))
    addProperty("bookAuthor", catalog.str("catalogAuthors"))
}

/** The book a donation request asks for, with its price and the e-library asking; none once the book is deleted. */
private fun donationBook(state: BackendState, asked: JsonObject): JsonObject? {
    val catalog = state.find("catalogs", asked.str("catalogId"))?.takeIf { !it.has("deletedAt") } ?: return null
    return book(catalog).apply {
        add("price", asked.get("price"))
        addProperty("epustakaId", asked.str("epustakaId"))
        add("epustaka", state.find("epustaka", asked.str("epustakaId")))
        addProperty("createdAt", asked.str("createdAt"))
    }
}

/** {id, attributes: {url}}: where the upload is put and read. */
private fun fileLink(request: Request, upload: JsonObject) = JsonObject().apply {
    addProperty("id", upload.str("id"))
    add("attributes", JsonObject().apply { addProperty("url", request.root + "storage/uploads/" + upload.str("id")) })
}
