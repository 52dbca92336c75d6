/*
 * Renews the stored access token by sending the saved refresh token to the auth repository,
 * blocking the calling thread until the response arrives. On success both tokens are written back
 * to preferences. On refusal, the error body is parsed into an ErrorModel and resetToken clears
 * stored data and broadcasts the result. When isSplashscreen is true, the outcome is also sent as
 * a TokenRefreshed flag.
 */
package com.zalvivio.ilibrarycore.token

import android.util.Log
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.token.ErrorModel
import com.zalvivio.core.utils.ApiException
import com.zalvivio.core.utils.NoInternetException
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.ilibrarycore.api.ApiAuthCentralizedRepository
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

class HandleTokenExpired : CoroutineScope {
    private val job: CompletableJob = SupervisorJob()
    private val pManager: PreferenceManager = PreferenceManager.getInstance()
    /**
     * Read once when the instance is constructed; each refreshToken call sends this captured
     * value.
     */
    private val refreshToken = pManager.getString("refresh_token", "")

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun refreshToken(isSplashscreen : Boolean, repository: ApiAuthCentralizedRepository): Unit = runBlocking {
        Log.d("REFRESH TOKEN", "Refresh token di handle token")
        val inputParam = JsonObject()
        inputParam.addProperty("refresh_token", refreshToken)
        try {
            val refreshResponse = repository.refreshToken(inputParam)
            if (refreshResponse.isSuccessful) {
                // A successful response with no body throws here. That exception is not an
                // ApiException, so the catch block logs it and, on the splash path, sends
                // TokenRefreshed false without clearing stored data.
                val refresh = refreshResponse.body()!!
                pManager.apply {
                    this.putString("refresh_token", refresh.refreshToken)
                    this.putString("token", refresh.accessToken)
                }
                if(isSplashscreen){
                    sendNotify("TokenRefreshed", true)
                }

            } else {
                // The refusal as the app's "TokenRevoke" listeners read it.
                val error = runCatching {
                    // Falls back to the HTTP status message when the error body is missing, fails
                    // to parse, or has no error.message.
                    Gson().fromJson(refreshResponse.errorBody()?.charStream(), ErrorModel::class.java)
                }.getOrNull()?.takeIf { it.error?.message != null }
                    ?: ErrorModel(ErrorModel.Error(refreshResponse.message()))

                when (refreshResponse.code()) {
                    401 -> {
                        //bila refresh token ditolak, reset token.
                        resetToken(isSplashscreen, error)
                    }

                    408 -> {
                        // A 408 whose message mentions an unresolved host only sends
                        // IsNetworkResolved false and keeps the stored tokens. No TokenRefreshed
                        // event is sent on this path, even for the splash screen.
                        if (refreshResponse.message().contains("Unable to resolve host")) {
                            sendNotify("IsNetworkResolved", false)
                        } else {
                            resetToken(isSplashscreen, error)
                        }
                        // This exception reaches the first catch branch, which only logs it, so
                        // resetToken's TokenRefreshed false is not sent twice.
                        throw ApiException("Error Code: ${refreshResponse.code()} ${refreshResponse.message()}")
                    }

                    else -> {
                        resetToken(isSplashscreen, error)
                        throw ApiException("Error Code: ${refreshResponse.code()} ${refreshResponse.message()}")
                    }
                }
            }


        } catch (e: Exception) {
            // Other exception types are caught here too; they are logged and reported to the splash
            // caller.
            when (e) {
                is ApiException, is NoInternetException -> {
                    log("Err:", e.message!!)
                }

                else -> {
                    log("Err:", e.toString())
                    if (isSplashscreen) {
                        sendNotify("TokenRefreshed", false)
                    }
                }

            }

        }
    }

    private fun resetToken(isSplashscreen: Boolean, error: ErrorModel) {
        // Preferences are cleared and TokenRevoke sent only when a user_id is stored; otherwise
        // only the flag below is written.
        if (!PreferenceManager.getInstance().getString("user_id", "").isNullOrEmpty()) {
            PreferenceManager.basePreference.edit().clear().apply()
            sendNotify("TokenRevoke", error)
        }

        PreferenceManager.getInstance().putBoolean("is_refresh_token", false)
        if(isSplashscreen){
            sendNotify("TokenRefreshed", false)
        }
    }
}
