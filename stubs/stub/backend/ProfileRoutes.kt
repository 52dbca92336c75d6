// Part of the backend stand-in (BackendStub.kt): the REST API's profiles.
package stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Profiles and sessions of the REST API. */
fun profileRoutes(routes: Routes) {
    routes.rest("GET", "users/profile") { request ->
        val viewer = request.user ?: return@rest Reply.error(401, "Sesi tidak valid", "invalid_token")
        val user = request.query("user_id")?.let { request.state.find("users", it) } ?: viewer
        Reply.ok(data(profileOf(request.state, user, viewer)))
    }
    routes.rest("POST", "schools/join") { request ->
        val user = request.user ?: return@rest Reply.error(401, "Sesi tidak valid", "invalid_token")
        val body = request.json()
        val organizationId = body.str("organization_id") ?: body.str("school_id")
        val requests = request.state.table("joinRequests")
        when {
            request.state.find("organizations", organizationId) == null ->
                Reply.error(404, "Instansi tidak ditemukan", "invalid_organization")
            requests.any { it.str("userId") == user.str("id") && it.str("organizationId") == organizationId && it.get("status").asInt == 0 } ->
                Reply.error(409, "Permintaan bergabung sudah dikirim", "request_exists")
            else -> {
                request.state.insert("joinRequests", JsonObject().apply {
                    addProperty("userId", user.str("id"))
                    addProperty("organizationId", organizationId)
                    listOf("role_id", "name", "gender", "description", "registration_number", "nisn")
                        .forEach { key -> body.get(key)?.let { add(key, it) } }
                    addProperty("status", 0)
                })
                Reply.ok(data(JsonObject().apply { addProperty("message", "Permintaan bergabung telah dikirim") }))
            }
        }
    }
    routes.rest("POST", "sessions") { request ->
        val user = request.user ?: return@rest Reply.error(401, "Sesi tidak valid", "invalid_token")
        request.state.insert("sessions", JsonObject().apply {
            addProperty("userId", user.str("id"))
            addProperty("platformInfo", request.json().str("platform_info"))
        })
        Reply.ok(data(JsonObject().apply { addProperty("message", "Sesi dimulai") }))
    }
}

/** A user as the profile models read it, seen by [viewer] (who may follow them). */
fun profileOf(state: BackendState, user: JsonObject, viewer: JsonObject?): JsonObject {
    val id = user.str("id")
    val follows = state.table("follows")
    val follow = follows.firstOrNull { it.str("followerId") == viewer?.str("id") && it.str("followingId") == id }
    return JsonObject().apply {
        listOf("id", "name", "email", "phone", "bio", "address", "gender", "districtName", "avatarUrl",
            "organizationCategory", "gradeLevel", "borrowerType").forEach { key -> user.get(key)?.let { add(key, it) } }
        addProperty("follower", follows.count { it.str("followingId") == id })
        addProperty("following", follows.count { it.str("followerId") == id })
        addProperty("followed", follow != null)
        addProperty("followId", follow?.str("id"))
        state.find("organizations", user.str("organizationId"))?.let { organization ->
            add("organization", organization)
            organization.get("greeting")?.let { add("greeting", it) }
        }
        add("role", JsonObject().apply { addProperty("roleCode", user.get("roleCode")?.asInt ?: 306) })
        user.str("gradeName")?.let { grade -> add("grade", JsonObject().apply { addProperty("gradeName", grade) }) }
        add("epustaka", JsonArray().apply {
            state.table("memberships").filter { it.str("userId") == id }
                .mapNotNull { state.find("epustaka", it.str("epustakaId")) }.forEach { add(it) }
        })
    }
}
