/*
 * Shows a horizontal list of an e-library's articles, taken from the fragment arguments "epustaka"
 * and "article", with the total count above it. initView stores both models and makes this
 * fragment the adapter's click listener. onClick then reads those stored models to build the
 * details intent, so initView must run before any tap.
 */
package mam.reader.ilibrary.epustaka.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.ArticleListModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import mam.reader.ilibrary.databinding.FragmentEpustakaArticleBinding
import mam.reader.ilibrary.epustaka.adapter.EPustakaArticleAdapter
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.news.NewsDetailsAct

/**
 * The article tab of an e-library's info ("epustaka", its first published news "article"); an
 * article opens its page.
 */
class EPustakaArticleFrag : BaseBindingFragment(), OnClickListener {

    private val binding: FragmentEpustakaArticleBinding by viewBinding(CreateMethod.INFLATE)
    private var eLibrary: EpustakaModel.Data? = null
    private var articleList: ArticleListModel? = null

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View = binding.root

    override fun unbindFragment() {}

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Missing arguments leave the fields null. The count label then gets null text, and a tap
        // sends null extras.
        eLibrary = arguments?.getSerializable("epustaka") as EpustakaModel.Data?
        articleList = arguments?.getSerializable("article") as ArticleListModel?
        binding.tvCountCategory.text = articleList?.meta?.total?.toString()
        binding.rvCollectionArticle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvCollectionArticle.adapter = EPustakaArticleAdapter().apply {
            onClickListener = this@EPustakaArticleFrag
            setDatas(articleList?.data)
        }
    }

    /**
     * The tapped position indexes articleList.data directly, so it must match the list given to
     * the adapter. The type argument is ignored. Every tap opens NewsDetailsAct with the article
     * id as "news_id" and the e-library id as "epustaka_id".
     */
    override fun onClick(position: Int, type: Int) {
        startActivity(
            Intent(requireContext(), NewsDetailsAct::class.java)
                .putExtra("news_id", articleList?.data?.get(position)?.id)
                .putExtra("epustaka_id", eLibrary?.id)
        )
    }
}
