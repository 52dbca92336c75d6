/*
 * Wraps five comment calls to ApiELibraryRepository, and each one runs through request with the
 * caller's code and the single response LiveData. Because every answer lands in that one response,
 * the code passed with each call is the only value that tells a list answer from an add, edit,
 * delete or report answer.
 */
package mam.reader.ilibrary.landing.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The comments on an audio or video: list, add, edit, delete and report.
 */
class CommentViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    /** The comments on the media [mediaId] of [type] ("AUDIO" or "VIDEO"). */
    fun getCommentList(code: Int, type: String, mediaId: String?): Job =
        request(response, code) { repository.commentList(id = mediaId, keyword = type) }

    /**
     * The body is sent as given; this class builds none of its fields.
     */
    fun addComment(code: Int, body: JsonObject): Job = request(response, code) { repository.addComment(body) }

    fun editComment(code: Int, commentId: String, body: JsonObject): Job =
        request(response, code) { repository.editComment(commentId, body) }

    fun deleteComment(code: Int, commentId: String?): Job =
        request(response, code) { repository.deleteComment(commentId) }

    fun reportComment(code: Int, body: JsonObject): Job =
        request(response, code) { repository.reportComment(body) }
}
