/*
 * Builds SaveBookmarksWorker for Koin, pulling the Android context, the WorkerParameters for the
 * run, both remote repositories (the "api" and "graphql" qualifiers) and the unqualified local
 * database repository from one scope.
 */
package mam.reader.ilibrary.di

import androidx.work.WorkerParameters
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import mam.reader.ilibrary.reader.SaveBookmarksWorker
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object SaveBookmarksWorkerFactory : Function2<Scope, ParametersHolder, SaveBookmarksWorker> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SaveBookmarksWorker {
        // Arguments follow the constructor order: context, WorkerParameters, "api" repository,
        // "graphql" repository, then the local repository. WorkerParameters must be resolvable in
        // this scope, or Koin throws when it builds the worker.
        return SaveBookmarksWorker(
            scope.androidContext(),
            scope.get<WorkerParameters>(),
            scope.get<ApiELibraryRepository>(qualifier = named("api")),
            scope.get<GraphQLApiElibraryRepository>(qualifier = named("graphql")),
            scope.get<LocalELibraryDBRepository>(),
        )
    }
}
