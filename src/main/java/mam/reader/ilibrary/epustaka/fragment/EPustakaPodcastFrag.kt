/*
 * Shows one e-library's audio items in a horizontal list, built from the serialized "epustaka" and
 * "audio" arguments. The initView override reads the arguments first, then builds the list, then
 * sets the total count and the "more" row, then listens for notifications. Tapping an item, or the
 * "more" row of a private library, opens the next screen only for a joined member whose
 * memberStatus is 1; otherwise a snackbar reports an expired or missing membership. An
 * "update_elibrary_data" notification replaces eLibrary, so later taps check the new membership
 * values.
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
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel

import io.reactivex.disposables.CompositeDisposable

import mam.reader.ilibrary.audio.AudioDetailStreamAct
import mam.reader.ilibrary.audio.MoreAudioAct
import mam.reader.ilibrary.databinding.FragmentEpustakaPodcastBinding
import mam.reader.ilibrary.epustaka.adapter.EPustakaAudioAdapter
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class EPustakaPodcastFrag : BaseBindingFragment() {

    /**
     * Inflated by the delegate; bindFragment only hands back its root.
     */
    private val binding: FragmentEpustakaPodcastBinding by viewBinding(CreateMethod.INFLATE)
    private val compositeDisposable = CompositeDisposable()
    /**
     * Read when a tap happens, not when the listeners are made, so a value swapped in by
     * initNotify applies to the next click.
     */
    private var eLibrary: EpustakaModel.Data? = null
    private lateinit var eLibraryAudioAdapter: EPustakaAudioAdapter
    /**
     * Set only by initArgumentExtras, which must run before setupRecyclerView and initView read
     * it.
     */
    private lateinit var audioList: MoreMultimediaModel

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun unbindFragment() {
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Must come first: the next two calls read audioList and eLibrary.
        initArgumentExtras()
        setupRecyclerView()
        initView()
        initNotify()
    }

    private fun initArgumentExtras() {
        // Both arguments must be present, because the non-nullable casts throw when given null.
        eLibrary = arguments?.getSerializable("epustaka") as EpustakaModel.Data
        audioList = arguments?.getSerializable("audio") as MoreMultimediaModel
    }

    private fun initView() {
        binding.run {
            tvCountCategory.text = audioList.meta?.total.toString()

            val dataCount = audioList.meta?.total ?: 0
            // With a total of 6 the row is shown and its click listener attached; with 5, or 0
            // when meta or total is null, the row stays invisible but keeps its layout space, and
            // it gets no listener.
            if (dataCount > 5) {
                llMoreAudio.visibility = View.VISIBLE
                initOnClick()
            } else {
                llMoreAudio.visibility = View.INVISIBLE
            }
        }
    }

    fun setupRecyclerView() {
        binding.rvCollectionPodcast.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        eLibraryAudioAdapter = EPustakaAudioAdapter().apply {
            onClickListener = object : OnClickListener {
                override fun onClick(position: Int, value: Int) {
                    // When hasJoin is true, the bracketed part reduces to memberStatus == 1, so
                    // hasJoin true with status 1 opens the stream and hasJoin true with status 2
                    // falls through to the checks below.
                    if (eLibrary!!.hasJoin && (eLibrary?.hasJoin != true || eLibrary?.memberStatus == 1)) {
                        startActivity(
                            Intent(MocoApp.appContext, AudioDetailStreamAct::class.java).apply {
                                // The position indexes the same audioList.data that was handed to
                                // the adapter below, so it picks the tapped item.
                                putExtra("media_id", audioList.data?.get(position)?.id)
                                putExtra("epustaka_id", eLibrary?.id)
                                putExtra("member_status", eLibrary?.memberStatus)
                            }
                        )
                    } else if (eLibrary?.memberStatus == 3){
                        // status 3 marks an expired membership
                        requireActivity().snackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.label_expired_member_in_e_library))
                    }else {
                        requireActivity().snackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.label_not_member_in_e_library))
                    }
                }
            }
        }
        binding.rvCollectionPodcast.adapter = eLibraryAudioAdapter

        // A null list leaves the adapter without data.
        if (audioList.data != null) {
            eLibraryAudioAdapter.setDatas(audioList.data!!)
        }
    }

    private fun initOnClick() {
        binding.llMoreAudio.setOnClickListener {
            // Public libraries skip the membership check and always open the full list.
            if (eLibrary?.epustakaIsPrivate == true) {
                if (eLibrary!!.hasJoin && (eLibrary?.hasJoin != true || eLibrary?.memberStatus == 1)) {
                    startActivity(
                        Intent(MocoApp.appContext, MoreAudioAct::class.java)
                            .putExtra("epustaka", eLibrary)
                    )
                } else if (eLibrary?.memberStatus == 3){
                    requireActivity().snackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.label_expired_member_in_e_library))
                }else {
                    requireActivity().snackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.label_not_member_in_e_library))
                }
            } else {
                startActivity(
                    Intent(MocoApp.appContext, MoreAudioAct::class.java)
                        .putExtra("epustaka", eLibrary)
                )
            }
        }
    }

    override fun onDestroyView() {
        // Clearing drops the notification subscription while leaving the container usable if the
        // view is created again.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    private fun initNotify() {
        compositeDisposable.getNotify {
            // Notifications with any other tag are ignored.
            when (it.getTAG()) {
                "update_elibrary_data" -> {
                    eLibrary = it.getResponse() as EpustakaModel.Data?
                }
            }
        }
    }
}
