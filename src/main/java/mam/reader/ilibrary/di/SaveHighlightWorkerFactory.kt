/*
 * Builds SaveHighlightWorker for Koin from the Android context, the WorkerParameters of the run,
 * the "api" and "graphql" repositories and the unqualified local database repository.
 */
package mam.reader.ilibrary.di

import androidx.work.WorkerParameters
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import mam.reader.ilibrary.reader.SaveHighlightWorker
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object SaveHighlightWorkerFactory : Function2<Scope, ParametersHolder, SaveHighlightWorker> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SaveHighlightWorker {
        // The argument order matches the SaveHighlightWorker constructor. Both qualified
        // repositories must be registered under exactly these names, and WorkerParameters must be
        // present in the scope, or the worker cannot be built.
        return SaveHighlightWorker(
            scope.androidContext(),
            scope.get<WorkerParameters>(),
            scope.get<ApiELibraryRepository>(qualifier = named("api")),
            scope.get<GraphQLApiElibraryRepository>(qualifier = named("graphql")),
            scope.get<LocalELibraryDBRepository>(),
        )
    }
}
