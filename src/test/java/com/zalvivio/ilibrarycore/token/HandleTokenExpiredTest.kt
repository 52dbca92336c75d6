package com.zalvivio.ilibrarycore.token

import android.content.Intent
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.runBlocking
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.intro.IntroAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RuntimeEnvironment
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
        backend.state.endSession(expired)

        val profile = repository.profile()

        assertEquals(200, profile.code())
        assertEquals("Rina Siswa", profile.body()!!.data!!.name)
        assertNotEquals(expired, token())
        // The same repository (still holding the expired token) goes on with the stored one.
        assertEquals(200, repository.profile().code())
    }

    @Test
    fun aRevokedSessionIsClearedAndTheUserSentBackToTheIntro() {
        signIn()
        backend.state.revoke("u-siswa")

        val profile = runBlocking { repository().profile() }
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }

        assertEquals(401, profile.code())
        assertEquals("", token())
        assertEquals("", PreferenceManager.getInstance().getString("user_id", ""))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(IntroAct::class.java.name, intent.component?.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
