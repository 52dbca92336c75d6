/*
 * Retrofit builds each suspend method as one POST or PUT whose relative path resolves under the
 * base URL. Each method returns a Response, so an HTTP error comes back as a non-successful
 * Response rather than a thrown exception, and callers must check isSuccessful before reading
 * body().
 */
package com.zalvivio.ilibrarycore.api

import com.google.gson.JsonObject
import com.zalvivio.ilibrarycore.model.AuthResponse
import com.zalvivio.ilibrarycore.model.RefreshTokenResponse
import com.zalvivio.ilibrarycore.model.ResendEmailResponse
import com.zalvivio.ilibrarycore.model.ResetPasswordResponse
import com.zalvivio.ilibrarycore.model.UpdateProfileResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * The central auth API, as ApiAuthCentralizedRepository calls it: accounts, sessions and passwords.
 */
interface ApiAuthCentralizedService {

    @POST("login")
    suspend fun login(@Body body: JsonObject): Response<AuthResponse>

    @POST("login/google")
    suspend fun loginGoogle(@Body body: JsonObject): Response<AuthResponse>

    /**
     * Sends only the Authorization header, with no body.
     */
    @POST("logout")
    suspend fun logout(@Header("Authorization") auth: String): Response<AuthResponse>

    @POST("register")
    suspend fun register(@Body body: JsonObject): Response<AuthResponse>

    /**
     * There is no Authorization parameter here, so the JsonObject body is all that goes out.
     */
    @POST("token/refresh")
    suspend fun refreshToken(@Body body: JsonObject): Response<RefreshTokenResponse>

    @POST("password/reset")
    suspend fun resetPassword(@Body body: JsonObject): Response<ResetPasswordResponse>

    @POST("email/resend")
    suspend fun resendEmailVerification(@Body body: JsonObject): Response<ResendEmailResponse>

    /**
     * The only PUT, and the only method that takes both a body and an Authorization header.
     */
    @PUT("profile")
    suspend fun updateProfile(@Body body: JsonObject, @Header("Authorization") auth: String): Response<UpdateProfileResponse>
}
