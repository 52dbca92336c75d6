/*
 * Takes the ApiELibraryRepository that Koin registers under "api", so calls use the app's own
 * configured client against the test backend. The first test reads the profile of a signed-in
 * account. The second test sends the same join request twice through JoinInstanceViewModel and
 * expects a success first, then an error passed on as its body.
 */
package com.zalvivio.ilibrarycore.api

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.model.RequestJoinModel
import kotlinx.coroutines.runBlocking
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.profile.viewmodel.JoinInstanceViewModel
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named

/** REST calls through the repository the app's Koin module builds, answered by the stand-in. */
class ApiELibraryRepositoryTest : BackendTest() {

    /**
     * Looked up on every call because BackendTest stops Koin after each test, and each test's app
     * starts it again.
     */
    private fun repository() = GlobalContext.get().get<ApiELibraryRepository>(named("api"))

    @Test
    fun profileIsTheUserTheBearerTokenNames() = runBlocking {
        signIn("guru@pohuwato.sch.id")

        val profile = repository().profile().body()!!.data!!

        assertEquals("Budi Guru", profile.name)
        assertEquals(304, profile.role?.roleCode)
    }

    @Test
    fun anErrorAnswerReachesTheViewModelAsItsBody() {
        signIn()
        val viewModel = JoinInstanceViewModel(repository())
        val answers = mutableListOf<ResponseHelper>()
        // observeForever is used because there is no lifecycle owner; every value posted is
        // appended in order.
        viewModel.response.observeForever { answers += it }
        val request = JsonObject().apply { addProperty("organization_id", "org-sman1-marisa") }

        viewModel.sendInstanceJoinRequest(7, request)
        idleUntil { answers.any { it.code == 7 } }
        // The identical second request is refused with "request_exists", which reaches the list
        // under code 0 as a ResponseBody.
        viewModel.sendInstanceJoinRequest(7, request)
        idleUntil { answers.any { it.code == 0 } }

        assertEquals("Permintaan bergabung telah dikirim", (answers.first { it.code == 7 }.response as RequestJoinModel).data?.message)
        val error = JsonParser.parseString((answers.first { it.code == 0 }.response as ResponseBody).string()).asJsonObject
        assertEquals("request_exists", error.getAsJsonObject("error").get("code").asString)
        // After the error, the last value the view model posts is false.
        assertEquals(false, answers.last().response)
    }
}
