package mam.reader.ilibrary.reader

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.TempBookmarksModel
import kotlinx.coroutines.runBlocking

/**
 * Sends the signed-in user's bookmarks kept on the device (made while offline) to the server, one
 * book at a time, as the book detail screen does ({"data": [...]}), and drops those the server
 * took. A send that fails is tried again later.
 */
class SaveBookmarksWorker(
    context: Context,
    params: WorkerParameters,
    private val api: ApiELibraryRepository,
    private val graph: GraphQLApiElibraryRepository,
    private val local: LocalELibraryDBRepository,
) : Worker(context, params) {

    override fun doWork(): Result {
        val userId = PreferenceManager.getInstance().getString("user_id", "")
        if (userId.isNullOrEmpty()) return Result.success()
        for ((bookId, rows) in local.selectTempBookmarksByUser(userId).groupBy { it.bookId.orEmpty() }) {
            val models = rows.map { TempBookmarksModel(it.bookId, it.userId, it.page, it.bookmarkLabel, it.title, it.description) }
            val body = JsonObject().apply { add("data", Gson().toJsonTree(models)) }
            val sent = try {
                runBlocking { api.saveBookmarks(body) }.isSuccessful
            } catch (e: Exception) {
                false
            }
            if (!sent) return Result.retry()
            local.deleteTempBookmarksById(bookId, userId)
        }
        return Result.success()
    }

    companion object {
        /** Sends the waiting bookmarks once the device is online (one such job at a time). */
        fun enqueue(context: Context) {
            val request = OneTimeWorkRequest.Builder(SaveBookmarksWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork("save_bookmarks", ExistingWorkPolicy.KEEP, request)
        }
    }
}
