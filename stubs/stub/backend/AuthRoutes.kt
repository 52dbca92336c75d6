// Part of the backend stand-in (BackendStub.kt): the auth API's accounts, sessions and passwords.
package stub.backend

import com.google.gson.JsonObject

/**
 * The auth API (ApiAuthCentralizedService): accounts, sessions and passwords. A session is a pair
 * of tokens; a refresh token is good once.
 */
fun authRoutes(routes: Routes) {
    routes.auth("POST", "login") { request ->
        val body = request.json()
        val user = request.state.table("users").firstOrNull { it.str("email").equals(body.str("email"), true) }
        when {
            user == null -> Reply.error(404, "Email belum terdaftar", "invalid_account")
            user.get("active")?.asBoolean == false -> Reply.error(403, "Akun Anda dinonaktifkan", "deactivated_account")
            user.str("password") != body.str("password") -> Reply.error(401, "Kata sandi salah", "invalid_password")
            user.get("verified")?.asBoolean == false -> Reply.error(403, "Email belum diverifikasi", "unverified_account")
            else -> Reply.ok(session(request.state, user))
        }
    }
    routes.auth("POST", "register") { request ->
        val body = request.json()
        val data = body.getAsJsonObject("data") ?: JsonObject()
        val extras = data.getAsJsonObject("extras") ?: JsonObject()
        val email = data.str("email").orEmpty()
        val users = request.state.table("users")
        when {
            !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> Reply.error(400, "Format email salah", "invalid_email")
            users.any { it.str("email").equals(email, true) } -> Reply.error(409, "Email sudah terdaftar", "email_registered")
            data.str("password").orEmpty().length < 7 -> Reply.error(400, "Kata sandi minimal 7 karakter", "invalid_password")
            else -> {
                val district = request.state.find("districts", extras.str("district_id"))
                val user = request.state.insert("users", JsonObject().apply {
                    addProperty("email", email)
                    addProperty("password", data.str("password"))
                    addProperty("name", extras.str("name"))
                    addProperty("address", extras.str("address"))
                    addProperty("phone", extras.str("phone"))
                    addProperty("districtId", district?.str("id"))
                    addProperty("districtName", district?.str("name"))
                    addProperty("organizationId", extras.str("organization_id"))
                    addProperty("provider", body.str("provider"))
                    addProperty("verified", false)
                    addProperty("active", true)
                })
                request.state.table("mails").add(mail(user, "verification"))
                Reply.ok(data(JsonObject().apply {
                    addProperty("id", user.str("id"))
                    addProperty("email", email)
                    addProperty("message", "Email verifikasi telah dikirim ke $email")
                }))
            }
        }
    }
    routes.auth("POST", "token/refresh") { request ->
        val pair = request.state.refresh(request.json().str("refresh_token").orEmpty())
            ?: return@auth Reply.error(401, "Refresh token ditolak", "invalid_token")
        Reply.ok(JsonObject().apply {
            addProperty("accessToken", pair.first)
            addProperty("refreshToken", pair.second)
        })
    }
    routes.auth("POST", "logout") { request ->
        val user = request.user ?: return@auth Reply.error(401, "Sesi tidak valid", "invalid_token")
        request.state.endSession(request.token!!)
        Reply.ok(data(JsonObject().apply {
            addProperty("id", user.str("id"))
            addProperty("message", "Berhasil keluar")
        }))
    }
    routes.auth("POST", "password/reset") { request ->
        val email = request.json().str("email")
        val user = request.state.table("users").firstOrNull { it.str("email").equals(email, true) }
            ?: return@auth Reply(404, JsonObject().apply { addProperty("error", "Email belum terdaftar") })
        request.state.table("mails").add(mail(user, "reset_password"))
        Reply.ok(data(JsonObject().apply { addProperty("message", "Tautan atur ulang kata sandi telah dikirim ke $email") }))
    }
    routes.auth("POST", "email/resend") { request ->
        val email = request.json().str("email")
        val user = request.state.table("users").firstOrNull { it.str("email").equals(email, true) }
            ?: return@auth Reply.error(404, "Email belum terdaftar", "invalid_account")
        request.state.table("mails").add(mail(user, "verification"))
        Reply.ok(data(JsonObject().apply { addProperty("message", "Email verifikasi telah dikirim ke $email") }))
    }
}

/** Opens a session for [user]: what the login answers ({data: {id, email, tokens...}}). */
fun session(state: BackendState, user: JsonObject): JsonObject {
    val (access, refresh) = state.issueTokens(user.str("id")!!)
    return data(JsonObject().apply {
        addProperty("id", user.str("id"))
        addProperty("email", user.str("email"))
        addProperty("name", user.str("name"))
        addProperty("organizationId", user.str("organizationId"))
        addProperty("accessToken", access)
        addProperty("refreshToken", refresh)
    })
}

/** A mail the server sent (kept in the "mails" table, where tests read it). */
private fun mail(user: JsonObject, kind: String) = JsonObject().apply {
    addProperty("to", user.str("email"))
    addProperty("kind", kind)
}
