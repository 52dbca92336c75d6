package com.zalvivio.ilibrarycore.token

import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.ilibrarycore.api.ApiAuthCentralizedRepository
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.runBlocking
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.landing.LandingPageAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A REST call refused with 401: the session is refreshed, or it ends when the refresh is refused. */
class HandleTokenExpiredTest : BackendTest() {

    private fun repository() = GlobalContext.get().get<ApiELibraryRepository>(named("api"))

    private fun token() = PreferenceManager.getInstance().getString("token", "").orEmpty()

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallSentAgain() = runBlocking {
        signIn()
        val expired = token()
        val repository = repository()
        val auth = GlobalContext.get().get<ApiAuthCentralizedRepository>(named("api_auth"))
        backend.state.endSession(expired)

        val profile = repository.profile()

        assertEquals(200, profile.code())
        assertEquals("Rina Siswa", profile.body()!!.data!!.name)
        assertNotEquals(expired, token())
        // The same repository (still holding the expired token) goes on with the stored one.
        assertEquals(200, repository.profile().code())
        // So does the auth server's, built before the refresh: the logout sends the new token.
        assertEquals(200, auth.logout().code())
    }

    @Test
    fun aRevokedSessionEndsOnTheIntroWithTheSessionCleared() {
        signIn()
        val main = Robolectric.buildActivity(LandingPageAct::class.java).setup().get()
        backend.state.revoke("u-siswa")

        val profile = runBlocking { repository().profile() }
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }

        assertEquals(401, profile.code())
        assertEquals(IntroAct::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
        assertEquals("", token())
        assertEquals("", PreferenceManager.getInstance().getString("user_id", ""))
    }
}
