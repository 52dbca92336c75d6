package com.zalvivio.ilibrarycore.api

import kotlinx.coroutines.runBlocking
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.BackendTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** GraphQL calls through the repository, answered by the backend stand-in from its data. */
class GraphQLApiElibraryRepositoryTest : BackendTest() {

    private fun repository() =
        GraphQLApiElibraryRepository(AppConfig.graphUrl, AppConfig.baseAuthUrl, AppConfig.organizationId)

    @Test
    fun bookCategoriesAreThoseWithLiveCatalogsInTheOrganizationsActiveEpustaka() = runBlocking {
        // Sejarah's one catalog is archived, Agama's sits in another school's e-pustaka, Komik has none.
        val list = repository().getCategoriesMccp(1, 10).data!!.allCategoriesMccpList

        assertEquals(listOf("Fiksi", "Sains"), list.data.map { it.category_name })
    }

    @Test
    fun aBlockIsCountedUntilItIsLifted() = runBlocking {
        val repository = repository()
        repository.blockUser("u-siswa", "u-guru")
        assertEquals(1, repository.getUserBlocksCount("u-siswa", "u-guru").data!!.total.count)
        // The block is one-way: the other direction has none.
        assertEquals(0, repository.getUserBlocksCount("u-guru", "u-siswa").data!!.total.count)

        repository.unblockUser("u-siswa", "u-guru")
        assertEquals(0, repository.getUserBlocksCount("u-siswa", "u-guru").data!!.total.count)
    }
}
