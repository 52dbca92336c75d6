package mam.reader.ilibrary.shelf.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.SuccessModel
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.databinding.FragmentShelfListBinding
import mam.reader.ilibrary.shelf.adapter.ShelfBookAdapter
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel

/**
 * The base of the shelf's tabs of books (on loan, in the queue): a page at a time from the server
 * ([request], answered under code 1 as [rowsOf] reads it), pull to refresh, an empty note. A row's
 * button, labelled [actionText], sends [act] (answered under code 2), after which the list loads
 * again.
 */
abstract class ShelfBookListFragment : BaseBindingFragment(), OnClickListener {

    protected val binding: FragmentShelfListBinding by viewBinding(CreateMethod.INFLATE)
    protected val viewModel: ShelfViewModel by viewModels()
    protected val adapter by lazy { ShelfBookAdapter(actionText) }
    protected val userId: String get() = PreferenceManager.getInstance().getString("user_id", "").orEmpty()
    private val limit = 10
    private var offset = 0
    private var total = 0

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View = binding.root

    override fun unbindFragment() {}

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val list = binding.incRvShelf.rvContent
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        adapter.setOnClickListener(this)
        binding.incRvShelf.swipeRv.setOnRefreshListener { load(0) }
        adapter.addSupportLoadMore(list, 1) {
            if (offset < total) {
                adapter.setLoading()
                load(offset)
            }
        }
        viewModel.response.observe(viewLifecycleOwner) {
            when (it.code) {
                -1 -> binding.incRvShelf.swipeRv.isRefreshing = it.response as Boolean && offset == 0
                0 -> {
                    adapter.setLoaded()
                    toast(requireContext(), it.response as? String)
                }
                1 -> {
                    val (rows, count) = rowsOf(it.response)
                    total = count
                    if (offset == 0) show(rows) else {
                        adapter.setLoaded()
                        adapter.addData(rows)
                    }
                    offset += rows.size
                }
                2 -> {
                    toast(requireContext(), (it.response as? SuccessModel)?.message)
                    load(0)
                }
            }
        }
        load(0)
    }

    /** Shows the first page (or every row at once), or the empty note when there is none. */
    protected fun show(rows: List<BookModel>) {
        adapter.setDatas(rows)
        binding.tvEmptyShelf.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    protected open fun load(from: Int) {
        offset = from
        request(limit, from)
    }

    /** The label of the rows' button, none when null. */
    protected abstract val actionText: Int?

    protected abstract fun request(limit: Int, offset: Int)

    /** The rows of a page answered under code 1, and the total the server counts. */
    protected abstract fun rowsOf(page: Any?): Pair<List<BookModel>, Int>

    /** What the row's button does with [book]. */
    protected abstract fun act(book: BookModel)

    override fun onClick(position: Int, type: Int) {
        val book = adapter.getListData()[position] as BookModel
        if (type == 2) act(book) else open(book)
    }

    protected abstract fun open(book: BookModel)
}
