/*
 * Registers the app's dependencies with Koin. Six endpoint URL strings read from AppConfig become
 * eager singletons, each keyed by a string qualifier. Five API repository classes are registered
 * as factories that look those URLs up by the same qualifier names. Because the repositories are
 * factories, each injection builds a new repository, while the URLs are resolved once and shared.
 * Every binding here is qualified, so callers must ask for a repository with its qualifier, such
 * as named("api").
 */
package mam.reader.ilibrary.di

import com.zalvivio.ilibrarycore.api.ApiAuthCentralizedRepository
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import com.zalvivio.ilibrarycore.api.MccpAgentApiElibraryRepository
import com.zalvivio.ilibrarycore.api.StorageClientApiElibraryRepository
import mam.reader.ilibrary.AppConfig
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule = module {

    val baseUrlQualifier = named("baseUrl")
    // createdAtStart makes Koin read this value when Koin starts instead of on first lookup, and
    // the same holds for the other five URL singletons.
    single(baseUrlQualifier, createdAtStart = true) {
        AppConfig.baseUrl
    }

    val baseUrl2Qualifier = named("baseUrl2")
    single(baseUrl2Qualifier, createdAtStart = true) {
        AppConfig.baseUrl2
    }

    val baseAuthUrlQualifier = named("baseAuthUrl")
    single(baseAuthUrlQualifier, createdAtStart = true) {
        AppConfig.baseAuthUrl
    }

    val agentUrlQualifier = named("agentUrl")
    single(agentUrlQualifier, createdAtStart = true) {
        AppConfig.agentUrl
    }

    val graphUrlQualifier = named("graphUrl")
    single(graphUrlQualifier, createdAtStart = true) {
        AppConfig.graphUrl
    }

    val storageClientUrlQualifier = named("storageClientUrl")
    single(storageClientUrlQualifier, createdAtStart = true) {
        AppConfig.storageClientUrl
    }

    val apiQualifier = named("api")
    apply {
        // The lookups build new named(...) qualifiers from string literals instead of reusing the
        // qualifier vals, so each string must match its registration exactly or resolution fails
        // when the repository is created.
        factory<ApiELibraryRepository>(apiQualifier) {
            ApiELibraryRepository(
                baseUrl = get<String>(named("baseUrl")),
                baseUrl2 = get<String>(named("baseUrl2")),
                baseAuthUrl = get<String>(named("baseAuthUrl"))
            )
        }
    }

    val apiAuthQualifier = named("api_auth")
    apply {
        // This repository needs only the auth URL, which the api and graphql repositories also
        // receive.
        factory<ApiAuthCentralizedRepository>(apiAuthQualifier) {
            ApiAuthCentralizedRepository(
                baseAuthUrl = get<String>(named("baseAuthUrl"))
            )
        }
    }

    val mccpQualifier = named("mccp")
    apply {
        factory<MccpAgentApiElibraryRepository>(mccpQualifier) {
            MccpAgentApiElibraryRepository(
                baseUrl = get<String>(named("agentUrl"))
            )
        }
    }

    val graphqlQualifier = named("graphql")
    apply {
        factory<GraphQLApiElibraryRepository>(graphqlQualifier) {
            // organizationId is read straight from AppConfig each time a repository is created,
            // not through a Koin binding.
            GraphQLApiElibraryRepository(
                baseUrl = get<String>(named("graphUrl")),
                baseAuthUrl = get<String>(named("baseAuthUrl")),
                organizationId = AppConfig.organizationId,
            )
        }
    }

    val storageclientQualifier = named("storageclient")
    apply {
        factory<StorageClientApiElibraryRepository>(storageclientQualifier) {
            StorageClientApiElibraryRepository(
                baseUrl = get<String>(named("storageClientUrl"))
            )
        }
    }
}
