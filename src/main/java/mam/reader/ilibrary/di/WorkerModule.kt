package mam.reader.ilibrary.di

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

/**
 * The background workers, each built by its worker factory with the repositories of appModule and
 * the device's database.
 */
val workerModule = module {
    factory(definition = SaveBookmarksWorkerFactory)
    factory(definition = SaveHighlightWorkerFactory)
}

/**
 * WorkManager's worker factory (set on its configuration by the app): Koin builds the worker of the
 * class WorkManager names, with the worker's parameters; a class Koin does not know is left to
 * WorkManager's own factory.
 */
class KoinWorkerFactory : WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? = GlobalContext.getOrNull()?.getOrNull<ListenableWorker>(
        Class.forName(workerClassName).kotlin, null
    ) { parametersOf(workerParameters) }
}
