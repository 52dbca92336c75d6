/*
 * Wraps each timeline call of the repository in request, and all of them post to the one response,
 * so a screen tells the answers apart only by the code it passes. Feed lists turn limit and offset
 * into a 1-based page.
 */
package mam.reader.ilibrary.timeline.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The timeline: everyone's feed or one user's (TimelineModel), likes, a post's comments
 * (CommentModelNew) and commenting, and posting an activity.
 */
class TimeLineViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    /**
     * With limit 10 and offset 30, page gives 4.
     */
    fun getFeeds(code: Int, limit: Int, offset: Int): Job =
        request(response, code) { repository.getFeeds(page(limit, offset), limit) }

    fun getFeedsActivity(code: Int, userId: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.getFeedsActivity(userId, page(limit, offset), limit) }

    /**
     * Like and unlike take a ready JSON body built by the screen.
     */
    fun likeFeeds(code: Int, body: JsonObject): Job = request(response, code) { repository.likeFeeds(body) }

    fun unLikeFeeds(code: Int, body: JsonObject): Job = request(response, code) { repository.unLikeFeeds(body) }

    /**
     * Comments are asked for by feed id alone; the second argument is always null here.
     */
    fun getFeedsComments(code: Int, feedId: String?): Job =
        request(response, code) { repository.getFeedsComments(feedId, null) }

    fun addFeedsComment(code: Int, body: JsonObject): Job = request(response, code) { repository.addFeedsComment(body) }

    fun postActivity(code: Int, body: JsonObject): Job = request(response, code) { repository.postActivity(body) }
}
