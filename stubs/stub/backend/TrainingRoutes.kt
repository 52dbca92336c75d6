// Part of the backend stand-in (BackendStub.kt): online trainings and their registration.
package stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Online trainings ("trainings" rows, each with its "schedules"), registration
 * ("trainingParticipants"), the user's tickets (the schedules of the trainings they joined), a
 * schedule's participants, the payment methods, and the attachments ("trainingMaterials", their
 * files under storage/materials/). A paid training takes a registration only when
 * "trainingPayments" holds the user's payment for it: payment is a billing service, and no call
 * here marks one paid.
 */
fun trainingRoutes(routes: Routes) {
    routes.rest("GET", "trainings") { request ->
        request.user ?: return@rest signedOut()
        val all = request.state.table("trainings")
        val rows = when (request.query("sort")) {
            "free" -> all.filter { price(it) == 0 }
            "paid" -> all.filter { price(it) > 0 }
            "alphabet" -> all.sortedBy { it.str("grade") }
            else -> all.sortedByDescending { it.str("createdAt") }
        }.map { training ->
            pick(training, "id", "grade", "bannerUrl").apply {
                schedules(training).firstOrNull()?.let { add("scheduleDate", it.get("scheduleDate")) }
            }
        }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "trainings/tickets") { request ->
        val user = request.user ?: return@rest signedOut()
        val rows = request.state.table("trainings").filter { joined(request.state, user, it) }.flatMap { training ->
            schedules(training).map { schedule ->
                pick(schedule, "id", "subject", "scheduleDate", "startTime").apply {
                    addProperty("status", "REGISTERED")
                    add("grade", training.get("grade"))
                    add("bannerUrl", training.get("bannerUrl"))
                }
            }
        }.sortedBy { it.str("scheduleDate") + it.str("startTime") }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "trainings/{id}") { request ->
        request.user ?: return@rest signedOut()
        val training = request.state.find("trainings", request.param("id"))
            ?: return@rest Reply.error(404, "Pelatihan tidak ditemukan")
        Reply.ok(data(pick(training, "id", "grade", "price", "bannerUrl").apply {
            add("schedules", JsonArray().apply {
                schedules(training).forEach { add(pick(it, "subject", "notes", "scheduleDate", "startTime")) }
            })
        }))
    }
    routes.rest("POST", "trainings/participants") { request ->
        val user = request.user ?: return@rest signedOut()
        val attributes = request.json().getAsJsonObject("data")?.getAsJsonObject("attributes") ?: JsonObject()
        val training = request.state.find("trainings", attributes.str("school_grade_id"))
            ?: return@rest Reply.error(404, "Pelatihan tidak ditemukan")
        val paid = request.state.table("trainingPayments")
            .any { it.str("userId") == user.str("id") && it.str("trainingId") == training.str("id") }
        when {
            // The app reads a 500 here as "already registered".
            joined(request.state, user, training) -> Reply.error(500, "Anda sudah terdaftar di pelatihan ini")
            price(training) > 0 && !paid -> Reply.error(402, "Pembayaran pelatihan belum diterima", "unpaid")
            else -> {
                request.state.insert("trainingParticipants", JsonObject().apply {
                    addProperty("trainingId", training.str("id"))
                    addProperty("userId", user.str("id"))
                })
                val message = "Pendaftaran pelatihan berhasil"
                Reply.ok(JsonObject().apply {
                    addProperty("message", message)
                    add("data", JsonObject().apply { addProperty("message", message) })
                })
            }
        }
    }
    routes.rest("GET", "schedules/{id}") { request ->
        val user = request.user ?: return@rest signedOut()
        val (training, schedule) = scheduleOf(request.state, request.param("id"))
            ?: return@rest Reply.error(404, "Jadwal tidak ditemukan")
        if (!joined(request.state, user, training)) return@rest Reply.error(403, "Anda belum terdaftar di pelatihan ini")
        Reply.ok(data(pick(schedule, "subject", "scheduleDate", "startTime", "onlineMeetingUrl", "notes").apply {
            add("grade", training.get("grade"))
            add("bannerUrl", training.get("bannerUrl"))
            addProperty("studentCount", participants(request.state, training).size)
        }))
    }
    routes.rest("GET", "schedules") { request ->
        request.user ?: return@rest signedOut()
        val (training, _) = scheduleOf(request.state, request.query("id"))
            ?: return@rest Reply.error(404, "Jadwal tidak ditemukan")
        val rows = participants(request.state, training).map { pick(it, "id", "name", "avatarUrl") }
        Reply.ok(page(rows, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "schedules/{id}/materials") { request ->
        request.user ?: return@rest signedOut()
        val rows = request.state.table("trainingMaterials").filter { it.str("scheduleId") == request.param("id") }
        Reply.ok(JsonObject().apply {
            add("data", JsonArray().apply {
                rows.forEach {
                    add(pick(it, "materialName").apply {
                        addProperty("materialUrl", request.root + "storage/materials/" + it.str("id"))
                    })
                }
            })
        })
    }
    routes.storage("GET", "materials/{id}") { request ->
        val row = request.state.find("trainingMaterials", request.param("id"))
            ?: return@storage Reply.error(404, "File tidak ditemukan")
        Reply.file(row.str("text").orEmpty().toByteArray())
    }
    routes.rest("GET", "payments/methods") { request ->
        request.user ?: return@rest signedOut()
        fun methods(type: String) = JsonArray().apply {
            request.state.table("paymentMethods").filter { it.str("type") == type }.forEach { add(it) }
        }
        Reply.ok(data(JsonObject().apply {
            add("bankTransfers", methods("bank_transfer"))
            add("ewallets", methods("ewallet"))
        }))
    }
}

private fun signedOut() = Reply.error(401, "Sesi tidak valid", "invalid_token")

private fun price(training: JsonObject) = training.get("price")?.asInt ?: 0

private fun schedules(training: JsonObject): List<JsonObject> =
    training.getAsJsonArray("schedules")?.map { it.asJsonObject }.orEmpty()

/** The training holding the schedule [id], and that schedule. */
private fun scheduleOf(state: BackendState, id: String?): Pair<JsonObject, JsonObject>? =
    state.table("trainings").firstNotNullOfOrNull { training ->
        schedules(training).firstOrNull { it.str("id") == id }?.let { training to it }
    }

private fun participants(state: BackendState, training: JsonObject): List<JsonObject> =
    state.table("trainingParticipants").filter { it.str("trainingId") == training.str("id") }
        .mapNotNull { state.find("users", it.str("userId")) }

private fun joined(state: BackendState, user: JsonObject, training: JsonObject) =
    participants(state, training).any { it.str("id") == user.str("id") }

/** A new object with the [keys] of [row] it has. */
private fun pick(row: JsonObject, vararg keys: String) = JsonObject().apply {
    keys.forEach { key -> row.get(key)?.let { add(key, it) } }
}
