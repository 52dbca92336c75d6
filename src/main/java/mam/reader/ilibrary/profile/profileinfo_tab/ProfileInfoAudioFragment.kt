/*
 * Lists a profile's audio history as one category row and, on a tap, opens the shared audio and
 * video list screen for that user. Arguments are read first because the adapter needs userId when
 * it is built and the list made from the audio model right after. The adapter calls back into
 * onClick with the row's type. Refresh gestures are disabled because nothing is reloaded here.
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

import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.AllShelfProfileModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel

import mam.reader.ilibrary.databinding.FragmentProfileInfoAudioBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.adapter.ProfileInfoCategoryAdapter
import mam.reader.ilibrary.shelf.more.ShelfLoanAudioVideoMoreAct

class ProfileInfoAudioFragment : BaseBindingFragment(), OnClickListener {

    private val binding by viewBinding<FragmentProfileInfoAudioBinding>(CreateMethod.INFLATE)

    /**
     * Set from the arguments in initExtras, falling back to an empty string when the key is
     * absent, and read by the adapter and by onClick.
     */
    private lateinit var userId: String

    /**
     * Used only to build the row; no row is added when its data is null or empty.
     */
    private var audio: MoreMultimediaModel? = null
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

            // Non-null cast: the arguments must carry a MoreMultimediaModel under this key.
            audio = it.getSerializable("audio_history") as MoreMultimediaModel
            if (!audio?.data.isNullOrEmpty()) {
                // type 3 is the audio category
                allListItem.add(AllShelfProfileModel(3, "a", audio!!))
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
        // Refresh is off, but the listener still stops the spinner if a refresh is ever triggered.
        isEnabled = false
        setOnRefreshListener {
            this.isRefreshing = false
        }
    }

    override fun unbindFragment() {}

    /**
     * Type 3 matches the audio row. The user id and the fixed load_from and load_type values are
     * passed unchanged to ShelfLoanAudioVideoMoreAct.
     */
    override fun onClick(position: Int, type: Int) {
        when (type) {
            3 -> {
                val i = Intent(requireActivity(), ShelfLoanAudioVideoMoreAct::class.java)
                    .putExtra("user_id", userId)
                    .putExtra("load_from", 123)
                    .putExtra("load_type", 201)
                startActivity(i)
            }
        }
    }
}
