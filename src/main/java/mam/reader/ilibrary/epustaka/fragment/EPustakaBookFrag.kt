/*
 * Shows an e-library's books as a horizontal list with a count and a "more" link, and opens book
 * detail or the full collection, gated by membership when the e-library is private. initView runs
 * the setup in a fixed order, loading arguments first because the list and counter read book and
 * eLibrary. A notification subscription in compositeDisposable can replace eLibrary later and is
 * cleared when the view is destroyed.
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

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.EpustakaModel

import io.reactivex.disposables.CompositeDisposable

import java.io.Serializable

import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.book.BookMoreAct
import mam.reader.ilibrary.databinding.FragmentEpustakaBookBinding
import mam.reader.ilibrary.epustaka.adapter.EPustakaBookAdapter
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class EPustakaBookFrag: BaseBindingFragment() {
    private val binding: FragmentEpustakaBookBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Set from the "book" argument; its data list feeds the adapter and is indexed by the click
     * position.
     */
    lateinit var book: BookMoreModel
    /**
     * Read from the "epustaka" argument and may be replaced by an update notification; the click
     * handlers read the current value on each click.
     */
    var eLibrary: EpustakaModel.Data? = null
    lateinit var eLibraryBookAdapter: EPustakaBookAdapter

    private val compositeDisposable = CompositeDisposable()

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun unbindFragment() {

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // setupRecyclerView reads book.data and initView reads eLibrary, so the arguments must be
        // loaded before both.
        initArgumentExtras()
        setupRecyclerView()
        initView()
        initNotify()
    }

    private fun initArgumentExtras() {
        // Both arguments must be present with these types, since the casts are to non-null types
        // and throw on a missing or different value.
        eLibrary = arguments?.getSerializable("epustaka") as EpustakaModel.Data
        book = arguments?.getSerializable("book") as BookMoreModel
    }

    private fun initView() {
        binding.tvCountCategory.text = eLibrary?.collectionCount.toString()
        // Elvis binds tighter than the comparison, so a null count counts as 0: a count of 5 hides
        // the link and 6 shows it. INVISIBLE keeps the link's space, and the listener is attached
        // only when the link is visible.
        if (eLibrary?.collectionCount ?: 0 > 5) {
            binding.llMoreBook.visibility = View.VISIBLE
            initOnClick()
        } else {
            binding.llMoreBook.visibility = View.INVISIBLE
        }
    }

    private fun initOnClick() {
        binding.llMoreBook.setOnClickListener {
            // A private e-library is only opened for joined members with an active status
            if (eLibrary?.epustakaIsPrivate == true) {
                val isActiveMember = eLibrary?.memberStatus == 1
                val isExpiredMember = eLibrary?.memberStatus == 3
                // With hasJoin true the bracket reduces to isActiveMember, so access needs hasJoin
                // and memberStatus 1. Status 3 shows the expired message even when hasJoin is
                // false, and any other status shows the not-member message.
                if (eLibrary!!.hasJoin && (eLibrary?.hasJoin != true || isActiveMember)) {
                    val intent = Intent(MocoApp.appContext, BookMoreAct::class.java)
                    intent.putExtra("epustaka", eLibrary)
                    intent.putExtra("load_from", 12)
                    startActivity(intent)
                } else if (isExpiredMember) requireActivity().snackBar(
                    requireActivity().findViewById(
                        android.R.id.content
                    ), getString(R.string.label_expired_member_in_e_library)
                )
                else requireActivity().snackBar(
                    requireActivity().findViewById(
                        android.R.id.content
                    ), getString(R.string.label_not_member_in_e_library)
                )
            } else {
                // A public e-library skips the membership check and opens the full collection
                // directly.
                val intent = Intent(MocoApp.appContext, BookMoreAct::class.java)
                intent.putExtra("epustaka", eLibrary)
                intent.putExtra("load_from", 12)
                startActivity(intent)
            }
        }
    }

    fun setupRecyclerView() {
        binding.rvCollectionBook.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        eLibraryBookAdapter = EPustakaBookAdapter()
        // The reported position indexes book.data, which matches only while the adapter shows
        // book.data in the same order, as set at the end of this method; the id argument is not
        // read.
        eLibraryBookAdapter.onClickListener = object : OnClickListener {
            override fun onClick(position: Int, id: Int) {
                // A private e-library is only opened for joined members with an active status
                if (eLibrary?.epustakaIsPrivate == true) {
                    val isExpiredMember = eLibrary?.memberStatus == 3
                    val isActiveMember = eLibrary?.memberStatus == 1
                    if (eLibrary!!.hasJoin && (eLibrary?.hasJoin != true || isActiveMember)) {
                        val intent = Intent(MocoApp.appContext, BookDetailAct::class.java)
                        intent.putExtra("book", book.data[position] as Serializable)
                        intent.putExtra("epustaka_id", eLibrary?.id)
                        startActivity(intent)
                    } else if (isExpiredMember) requireActivity().snackBar(
                        requireActivity().findViewById(
                            android.R.id.content
                        ), getString(R.string.label_expired_member_in_e_library)
                    )
                    else requireActivity().snackBar(
                        requireActivity().findViewById(
                            android.R.id.content
                        ), getString(R.string.label_not_member_in_e_library)
                    )
                } else {
                    val intent = Intent(MocoApp.appContext, BookDetailAct::class.java)
                    intent.putExtra("book", book.data[position] as Serializable)
                    intent.putExtra("epustaka_id", eLibrary?.id)
                    startActivity(intent)
                }
            }
        }
        binding.rvCollectionBook.adapter = eLibraryBookAdapter
        eLibraryBookAdapter.setDatas(book.data)
    }

    override fun onDestroyView() {
        // Clearing disposes the notification subscription so it stops changing eLibrary after the
        // view is gone, while the container stays usable for the next view's initNotify.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    private fun initNotify() {
        compositeDisposable.getNotify {
            // Only this tag replaces eLibrary; the count text and link visibility are not
            // recomputed, but later clicks use the new membership fields.
            if (it.TAG == "update_elibrary_data")
                eLibrary =
                    it.response as EpustakaModel.Data
        }
    }
}
