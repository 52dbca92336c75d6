/*
 * Shows a horizontal list of an e-library's videos from the "epustaka" and "video" arguments, with
 * the total count above it, and checks membership before playing. initView stores both models and
 * makes this fragment the adapter's listener. onClick reads those models to choose between opening
 * VideoDetailAct and showing a snackbar on the activity's content view.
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
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import mam.reader.ilibrary.databinding.FragmentEpustakaVlogBinding
import mam.reader.ilibrary.epustaka.adapter.EPustakaVideoAdapter
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.video.VideoDetailAct
import mam.reader.ismspohuwato.R

/**
 * The video tab of an e-library's info ("epustaka", its first videos "video"): a member opens a
 * video, anyone else is told to join (or to renew, status 3), as on the audio tab.
 */
class EPustakaVlogFrag : BaseBindingFragment(), OnClickListener {

    private val binding: FragmentEpustakaVlogBinding by viewBinding(CreateMethod.INFLATE)
    private var eLibrary: EpustakaModel.Data? = null
    private var videoList: MoreMultimediaModel? = null

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View = binding.root

    override fun unbindFragment() {}

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Absent arguments leave the fields null. With a null e-library, every tap falls through
        // to the not-member message.
        eLibrary = arguments?.getSerializable("epustaka") as EpustakaModel.Data?
        videoList = arguments?.getSerializable("video") as MoreMultimediaModel?
        binding.tvCountCategory.text = videoList?.meta?.total?.toString()
        binding.rvCollectionVideo.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvCollectionVideo.adapter = EPustakaVideoAdapter().apply {
            onClickListener = this@EPustakaVlogFrag
            setDatas(videoList?.data)
        }
    }

    override fun onClick(position: Int, type: Int) {
        // The snackbar is anchored to the activity's root content view, not to this fragment's own
        // view.
        val content = requireActivity().findViewById<View>(android.R.id.content)
        // Branch order matters. A joined member with status 1 gets the video. Status 3 gets the
        // expired message whether or not hasJoin is set. Any other combination gets the not-member
        // message, for example hasJoin true with status 2, or hasJoin false with status 1.
        when {
            eLibrary?.hasJoin == true && eLibrary?.memberStatus == 1 -> startActivity(
                Intent(requireContext(), VideoDetailAct::class.java)
                    .putExtra("media_id", videoList?.data?.get(position)?.id)
            )
            eLibrary?.memberStatus == 3 -> requireActivity().snackBar(content, getString(R.string.label_expired_member_in_e_library))
            else -> requireActivity().snackBar(content, getString(R.string.label_not_member_in_e_library))
        }
    }
}
