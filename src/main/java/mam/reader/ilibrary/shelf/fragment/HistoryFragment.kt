/*
 * Gathers four history feeds into one list of category rows. initView ties each LiveData to a type
 * code (1 books, 2 video, 3 audio, 4 news), then load sends four requests, each tagged with its
 * code. Each answer adds, replaces or removes the entry for its code in rows. The adapter is then
 * rebuilt from the map's values, so the rows keep the order 1 to 4 whatever order the answers come
 * in. The empty note follows the map after every answer.
 */
package mam.reader.ilibrary.shelf.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.AllLoanModel
import com.zalvivio.ilibrarycore.model.ArticleListModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.zalvivio.ilibrarycore.model.ShelfHistoryModel
import mam.reader.ilibrary.databinding.FragmentShelfListBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileInfoBookMoreAct
import mam.reader.ilibrary.shelf.adapter.ShelfCategoryAdapter
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel

/**
 * The shelf's history: what the user read, watched, listened to and opened, a row per kind
 * (ShelfCategoryAdapter: its count and first items); a kind with nothing is left out. The books'
 * row leads to the whole reading history.
 */
class HistoryFragment : BaseBindingFragment(), OnClickListener {

    private val binding: FragmentShelfListBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: ShelfViewModel by viewModels()
    /**
     * A getter, so the preference is read again on each access; a missing or null value gives "".
     */
    private val userId: String get() = PreferenceManager.getInstance().getString("user_id", "").orEmpty()
    /**
     * Lazy, so the adapter is built on first use in initView with the userId stored at that
     * moment.
     */
    private val adapter by lazy { ShelfCategoryAdapter(userId) }
    /**
     * Keyed by type code: at most one entry per feed, so a refresh replaces a row instead of
     * adding a second one, and iteration runs in code order.
     */
    private val rows = sortedMapOf<Int, AllLoanModel>()

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View = binding.root

    override fun unbindFragment() {}

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter.onClickListener = this
        binding.incRvShelf.rvContent.layoutManager = LinearLayoutManager(requireContext())
        binding.incRvShelf.rvContent.adapter = adapter
        binding.incRvShelf.swipeRv.setOnRefreshListener { load() }
        // Each check casts the answer to the model its feed returns, so a different model would
        // throw a ClassCastException here; a null or empty data list counts as nothing for the
        // first three.
        observe(viewModel.response, 1) { (it as ShelfHistoryModel).data.isNullOrEmpty() }
        observe(viewModel.videoResponse, 2) { (it as MoreMultimediaModel).data.isNullOrEmpty() }
        observe(viewModel.audioResponse, 3) { (it as MoreMultimediaModel).data.isNullOrEmpty() }
        observe(viewModel.newsResponse, 4) { (it as ArticleListModel).data.isEmpty() }
        load()
    }

    /** The answers of [type] (also their code): a row unless [empty]. */
    private fun observe(live: LiveData<ResponseHelper>, type: Int, empty: (Any?) -> Boolean) {
        // Tied to viewLifecycleOwner, so observation stops when the view is destroyed and starts
        // again with a new view.
        live.observe(viewLifecycleOwner) {
            // Code -1 carries a Boolean loading flag. All four feeds drive the same spinner, so
            // the last feed to report sets its state.
            if (it.code == -1) binding.incRvShelf.swipeRv.isRefreshing = it.response as Boolean
            // The -1 answers also end here, since no type is -1; an error (code 0) never changes
            // rows.
            if (it.code != type) return@observe
            // The row's second field is the code as text, for example "3" for audio.
            if (empty(it.response)) rows.remove(type) else rows[type] = AllLoanModel(type, "$type", it.response)
            // The whole list is handed over again on each answer, not only the changed row.
            adapter.setDatas(rows.values.toList())
            binding.tvEmptyShelf.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun load() {
        // Each request asks for the first 10 items (offset 0) under its own code. Argument order
        // differs between these methods: books and news take the filter before userId, video and
        // audio take it last.
        viewModel.shelfHistoryBook(1, null, userId, 10, 0)
        viewModel.getVideoHistoryList(2, userId, 10, 0, null)
        viewModel.getAudioHistoryList(3, userId, 10, 0, null)
        viewModel.getNewsHistoryList(4, null, userId, 10, 0)
    }

    /**
     * Only the books row (type 1) opens a screen; the other types and position are ignored.
     */
    override fun onClick(position: Int, type: Int) {
        if (type == 1) {
            startActivity(
                Intent(requireContext(), ProfileInfoBookMoreAct::class.java)
                    .putExtra("load_from", 2)
                    .putExtra("user_id", userId)
            )
        }
    }
}
