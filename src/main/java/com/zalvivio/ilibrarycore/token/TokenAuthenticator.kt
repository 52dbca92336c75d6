package com.zalvivio.ilibrarycore.token

import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.ilibrarycore.api.ApiAuthCentralizedRepository
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a 401 of a request that carried a session token: the session is refreshed on the auth
 * server at [authUrl] through HandleTokenExpired, and the request is sent again with the new
 * token. A refresh the server refuses ends the session there (HandleTokenExpired clears it and
 * tells the app "TokenRevoke"), and the 401 goes back to the caller.
 */
class TokenAuthenticator(private val authUrl: String) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val sent = response.request.header("Authorization") ?: return null
        // One retry per request: a second 401 is the caller's to handle.
        if (response.priorResponse != null) return null
        synchronized(lock) {
            // Repositories keep the token they were built with: a newer one stored since (by an
            // earlier refresh) is used without refreshing again.
            if (token().isEmpty() || sent == "Bearer ${token()}") {
                HandleTokenExpired().refreshToken(false, ApiAuthCentralizedRepository(authUrl))
            }
            val token = token()
            if (token.isEmpty() || sent == "Bearer $token") return null
            return response.request.newBuilder().header("Authorization", "Bearer $token").build()
        }
    }

    private fun token() = PreferenceManager.getInstance().getString("token", "").orEmpty()

    companion object {
        private val lock = Any()
    }
}
