// Part of the backend stand-in (BackendStub.kt): editing one's profile and password.
package stub.backend

import com.google.gson.JsonObject

/**
 * Editing one's profile and password on the auth API, and the region, school and role lists a join
 * request is made from.
 */
fun profileEditRoutes(routes: Routes) {
    // {"scope": "profile", "data": {<field>: value}} or {"scope": "password", "data": {old_password, new_password}}
    routes.auth("PUT", "profile") { request ->
        val user = request.user ?: return@auth Reply.error(401, "Sesi tidak valid", "invalid_token")
        val body = request.json()
        val data = body.getAsJsonObject("data") ?: JsonObject()
        when (body.str("scope")) {
            "profile" -> editProfile(request.state, user, data)
            "password" -> when {
                data.str("old_password") != user.str("password") ->
                    Reply.error(400, "Kata sandi lama salah", "invalid_password")
                data.str("new_password").orEmpty().length < 7 ->
                    Reply.error(400, "Kata sandi minimal 7 karakter", "invalid_password")
                else -> {
                    user.addProperty("password", data.str("new_password"))
                    request.state.revoke(user.str("id")!!)
                    Reply.ok(data(message("Kata sandi berhasil diubah")))
                }
            }
            else -> Reply.error(400, "Scope tidak dikenal", "invalid_scope")
        }
    }
    routes.rest("GET", "regions/provinces") { request ->
        Reply.ok(page(request.state.table("provinces").sortedBy { it.str("name") },
            request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "regions/provinces/{id}/regencies") { request ->
        val rows = request.state.table("regencies").filter { it.str("provinceId") == request.param("id") }
        Reply.ok(page(rows.sortedBy { it.str("name") }, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    // keyword: "regency_id eq '<id>' and status eq <n>" (either part may be left out)
    routes.rest("GET", "schools") { request ->
        val keyword = request.query("keyword").orEmpty()
        val regency = Regex("regency_id eq '([^']*)'").find(keyword)?.groupValues?.get(1)
        val status = Regex("status eq (\\d+)").find(keyword)?.groupValues?.get(1)?.toInt()
        val rows = request.state.table("organizations")
            .filter { it.str("organizationCategory") == "school" }
            .filter { regency == null || it.str("regencyId") == regency }
            .filter { status == null || it.get("status")?.asInt == status }
            .map { school ->
                JsonObject().apply {
                    addProperty("id", school.str("id"))
                    addProperty("name", school.str("organizationName"))
                }
            }
        Reply.ok(page(rows.sortedBy { it.str("name") }, request.intQuery("page", 1), request.intQuery("limit", 10)))
    }
    routes.rest("GET", "roles") { request ->
        request.user ?: return@rest Reply.error(401, "Sesi tidak valid", "invalid_token")
        val rows = request.state.table("roles").map { role ->
            JsonObject().apply {
                addProperty("id", role.str("id"))
                add("attributes", JsonObject().apply { addProperty("role_name", role.str("roleName")) })
            }
        }
        Reply.ok(page(rows, 1, rows.size))
    }
}

/** The profile fields the app edits, by the name it sends them under. */
private val PROFILE_FIELDS = mapOf("name" to "name", "phone" to "phone", "address" to "address", "bio" to "bio", "gender" to "gender")

private fun editProfile(state: BackendState, user: JsonObject, data: JsonObject): Reply {
    for ((key, value) in data.entrySet()) {
        val text = if (value.isJsonNull) null else value.asString
        when (key) {
            in PROFILE_FIELDS -> {
                if (key == "gender" && text != "L" && text != "P") return Reply.error(400, "Jenis kelamin tidak valid", "invalid_gender")
                if (key == "name" && text.isNullOrBlank()) return Reply.error(400, "Nama tidak boleh kosong", "invalid_name")
                user.addProperty(PROFILE_FIELDS.getValue(key), text)
            }
            "district_id" -> {
                val district = state.find("districts", text) ?: return Reply.error(404, "Kecamatan tidak ditemukan", "invalid_district")
                user.addProperty("districtId", district.str("id"))
                user.addProperty("districtName", district.str("name"))
            }
            "avatar_file_id" -> {
                val file = state.find("files", text) ?: return Reply.error(404, "Berkas tidak ditemukan", "invalid_file")
                user.addProperty("avatarFileId", file.str("id"))
                user.addProperty("avatarUrl", "storage/files/" + file.str("id"))
            }
            else -> return Reply.error(400, "Data $key tidak dapat diubah", "invalid_field")
        }
    }
    return Reply.ok(data(message("Profil berhasil diperbarui")))
}

private fun message(text: String) = JsonObject().apply { addProperty("message", text) }
