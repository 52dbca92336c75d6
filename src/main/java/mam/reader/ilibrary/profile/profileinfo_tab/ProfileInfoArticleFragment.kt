/*
 * Shows a profile's article history as one category row in a list and opens the full article list
 * when that row is tapped. initView runs its steps in a fixed order: arguments are read into
 * userId and the item list first, because the adapter is built with userId and then given that
 * list. The fragment registers itself as the adapter's click listener, so row taps come back
 * through onClick with the row's category type. Swipe-to-refresh is turned off, since the data
 * comes only from the arguments.
 */
package mam.reader.ilibrary.profile.profileinfo_tab

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.AllShelfProfileModel
import com.zalvivio.ilibrarycore.model.ArticleListModel

import mam.reader.ilibrary.databinding.FragmentProfileInfoScheduleBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.adapter.ProfileInfoCategoryAdapter
import mam.reader.ilibrary.shelf.more.ShelfLoanArticleMoreAct

class ProfileInfoArticleFragment : BaseBindingFragment(), OnClickListener {
    /**
     * View binding inflated by the delegate and returned as the fragment's root view.
     */
    private val binding by viewBinding<FragmentProfileInfoScheduleBinding>(CreateMethod.INFLATE)

    private lateinit var userId: String

    private var article: ArticleListModel? = null
    private lateinit var profileInfoCategoryAdapter: ProfileInfoCategoryAdapter
    private val allListItem = arrayListOf<AllShelfProfileModel>()

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View =
        binding.root

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initExtras()
        setupRecyclerView()
        setupSwipeRefresh()
    }

    private fun initExtras() {
        allListItem.clear()
        arguments?.let {
            userId = it.getString("user_id").orEmpty()

            // The cast is to a non-null type, so the arguments must hold an ArticleListModel under
            // this key. The row is added only when its data is non-empty; otherwise the list stays
            // empty and nothing is shown.
            article = it.getSerializable("article_history") as ArticleListModel
            if (!article?.data.isNullOrEmpty()) {
                // type 5 is the article category
                allListItem.add(AllShelfProfileModel(5, "a", article!!))
                allListItem.sortBy { it.order }
            }
        }
    }

    private fun setupRecyclerView() {
        profileInfoCategoryAdapter = ProfileInfoCategoryAdapter(userId)
        binding.lSwipeRecyclerView.rvContent.apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = profileInfoCategoryAdapter
        }

        profileInfoCategoryAdapter.setOnClickListener(this)
        profileInfoCategoryAdapter.setDatas(allListItem)
    }

    private fun setupSwipeRefresh() = with(binding.lSwipeRecyclerView.swipeRv) {
        isEnabled = false
        setOnRefreshListener {
            this.isRefreshing = false
        }
    }

    override fun unbindFragment() {}

    /**
     * Only type 5, the article row added in initExtras, opens a screen, and other types are
     * ignored. The Intent is built from the application context, but it is started through the
     * fragment, so it launches from the host activity with the same userId.
     */
    override fun onClick(position: Int, type: Int) {
        when (type) {
            5 -> {
                val i =
                    Intent(MocoApp.appContext, ShelfLoanArticleMoreAct::class.java).apply {
                        putExtra("user_id", userId)
                    }
                startActivity(i)
            }
        }
    }
}
