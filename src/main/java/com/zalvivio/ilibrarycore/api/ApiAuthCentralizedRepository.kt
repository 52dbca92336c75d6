/*
 * Wraps a Retrofit client for the authentication endpoints. The constructor builds the client once
 * against the given base URL, and each suspend method forwards its JSON body to the matching
 * service call. Only logout and updateProfile add a bearer header, which is built from the stored
 * token at call time.
 */
package com.zalvivio.ilibrarycore.api

import com.zalvivio.core.api.DlsInterceptor
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.net.RetrofitHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.ilibrarycore.model.AuthResponse
import com.zalvivio.ilibrarycore.model.RefreshTokenResponse
import com.zalvivio.ilibrarycore.model.ResendEmailResponse
import com.zalvivio.ilibrarycore.model.ResetPasswordResponse
import com.zalvivio.ilibrarycore.model.UpdateProfileResponse
import com.google.gson.JsonObject
import retrofit2.Response

class ApiAuthCentralizedRepository(baseAuthUrl: String) {
  private val auth: ApiAuthCentralizedService
  /**
   * The stored token, read at each call, so a token saved later (by login or refreshToken) is the
   * one logout and updateProfile send.
   */
  private val tokenBearer get() = PreferenceManager.getInstance().getString("token", "") ?: ""

  init {
    // Built in init, so every call on this instance shares one client, which carries a
    // DlsInterceptor created from the app context and has debug turned off.
    auth =
        RetrofitHelper(
                baseUrl = baseAuthUrl,
                interceptor = DlsInterceptor(context = MocoApp.getAppContext()),
                debug = false,
            )
            .create(ApiAuthCentralizedService::class.java)
  }

  /**
   * Each method returns whatever the service call returns. No error handling or token saving
   * happens in this class.
   */
  suspend fun login(body: JsonObject) = auth.login(body)

  suspend fun loginGoogle(body: JsonObject) = auth.loginGoogle(body)

  suspend fun logout() = auth.logout("Bearer ${tokenBearer}")

  suspend fun register(body: JsonObject) = auth.register(body)

  suspend fun refreshToken(body: JsonObject) = auth.refreshToken(body)

  suspend fun resetPassword(body: JsonObject) = auth.resetPassword(body)

  suspend fun resendEmailVerification(body: JsonObject) = auth.resendEmailVerification(body)

  suspend fun updateProfile(body: JsonObject) = auth.updateProfile(body, "Bearer ${tokenBearer}")
}
