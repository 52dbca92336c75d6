package mam.reader.ilibrary.news.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The news screens' REST answers (NewsCategoryModel), observed by the news category filter, and
 * one article (ArticleListModel, its only row).
 */
class NewsViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun getNewsDetail(code: Int, newsId: String?): Job = request(response, code) { repository.getNewsDetail(newsId, null) }
}
