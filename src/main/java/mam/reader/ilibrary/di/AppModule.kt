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
    single(baseUrlQualifier, createdAtStart = true) {
        "https://api-learn-staging.example/v4"
    }

    val baseUrl2Qualifier = named("baseUrl2")
    single(baseUrl2Qualifier, createdAtStart = true) {
        "http://172.19.2.20:12000/v1/api/"
    }

    val baseAuthUrlQualifier = named("baseAuthUrl")
    single(baseAuthUrlQualifier, createdAtStart = true) {
        "http://172.19.2.20:13000/"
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
        factory<ApiELibraryRepository>(apiQualifier) {
            ApiELibraryRepository(
                baseEntryUrl = get<String>(named("baseUrl")),
                baseUrl2 = get<String>(named("baseUrl2")),
                elibraryUrl = get<String>(named("baseAuthUrl"))
            )
        }
    }

    val apiAuthQualifier = named("api_auth")
    apply {
        factory<ApiAuthCentralizedRepository>(apiAuthQualifier) {
            ApiAuthCentralizedRepository(
                baseUrl = get<String>(named("baseAuthUrl"))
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
            GraphQLApiElibraryRepository(
                baseUrl = get<String>(named("graphUrl")),
                elibraryUrl = get<String>(named("baseAuthUrl")),
                appID = "YOUR_APP_ID",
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
