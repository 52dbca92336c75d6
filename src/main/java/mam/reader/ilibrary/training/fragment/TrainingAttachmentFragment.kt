/*
 * Shows the attachments of one training in a pull-to-refresh list and downloads the one the user
 * taps. The training id comes from the fragment arguments and is passed to the shared view model.
 * The view model's response LiveData then drives both the refresh spinner and the adapter
 * contents. A tap starts the download service when write-storage permission is granted, and
 * otherwise asks for that permission first.
 */
package mam.reader.ilibrary.training.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.FileUtils
import com.zalvivio.core.utils.MocoHelpers
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.SubjectMaterialModel
import com.zalvivio.ilibrarycore.services.DownloadServicesFile
import kotlinx.coroutines.Job
import mam.reader.ilibrary.databinding.FragmentTrainingAttachmentBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.training.adapter.TrainingAttachmentAdapter
import mam.reader.ilibrary.training.viewmodel.TrainingViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

class TrainingAttachmentFragment : BaseBindingFragment(), OnClickListener {

    private val trainingViewModel: TrainingViewModel by viewModels { ViewModelFactory.getInstance() }
    private val binding: FragmentTrainingAttachmentBinding by viewBinding(CreateMethod.INFLATE)

    companion object {
    }

    private lateinit var trainingAttachmentAdapter: TrainingAttachmentAdapter
    private lateinit var trainingId: String
    /**
     * Request code that matches the permission request made in onClick with its answer in
     * onRequestPermissionsResult.
     */
    private var requestWritePermission = 1

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    /**
     * Order matters here: trainingId must be set before the first fetch, and the adapter must
     * exist before the observer can hand it data.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initExtras()
        setupSwipeRefresh()
        setupRecyclerView()
        getTrainingAttachment()
        getResponse()
    }

    private fun initExtras() {
        if (arguments != null) {
            // When arguments exist but lack the key, the id becomes an empty string. When
            // arguments are null, the lateinit trainingId stays unset, and the fetch that reads it
            // throws.
            trainingId = arguments?.getString("training_id") ?: ""
        }
    }

    /**
     * Each pull re-runs the same fetch, and the observer below switches the spinner off when the
     * loading flag comes back false.
     */
    private fun setupSwipeRefresh() = with(binding.incTrainingAttachment.swipeRv) {
        setOnRefreshListener {
            getTrainingAttachment()
        }
    }

    private fun setupRecyclerView() = with(binding.incTrainingAttachment.rvContent) {
        trainingAttachmentAdapter = TrainingAttachmentAdapter()
        layoutManager = LinearLayoutManager(requireActivity())
        adapter = trainingAttachmentAdapter
        trainingAttachmentAdapter.setListener(this@TrainingAttachmentFragment)
    }

    /**
     * The returned Job is not kept; results come back only through the view model's response
     * LiveData that getResponse observes.
     */
    private fun getTrainingAttachment(): Job = trainingViewModel.getSubjectMaterialList(1, trainingId)

    // Response code -1 carries the loading state, 1 carries the loaded materials
    private fun getResponse() = trainingViewModel.response.observe(viewLifecycleOwner) {
        when (it.code) {
            -1 -> binding.incTrainingAttachment.swipeRv.isRefreshing =
                it.response as Boolean
            // The material list is passed to the adapter as is; a null data field throws here
            // because of the non-null assertion.
            1 -> {
                val response = it.response as SubjectMaterialModel
                trainingAttachmentAdapter.setDatas(response.data!!)
            }
        }
    }

    override fun onClick(position: Int, modul: Int) {
        // The position indexes the adapter's current list, so it must refer to data already
        // delivered by the observer.
        val subjectMaterial = trainingAttachmentAdapter.listData[position]
        if (MocoHelpers.getInstance()
                .isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            // The service receives the display name, the download URL and the app name under fixed
            // extra keys.
            val intent =
                Intent().apply {
                    setClass(MocoApp.getAppContext(), DownloadServicesFile::class.java)
                    putExtra(
                        "file_name",
                        subjectMaterial.materialName
                    )
                    putExtra("link", subjectMaterial.materialUrl)
                    putExtra("app_name", requireActivity().getApplicationName())
                }
            MocoApp.getAppContext().startService(intent)
        } else {
            // No download starts from this branch; once permission is granted, the user has to tap
            // the item again.
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                requestWritePermission
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestWritePermission) {
            // A grant only creates the app-named directories. A denial, or an empty result array
            // from a cancelled request, shows a download-failed toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) FileUtils.getInstance()
                .createDirectories(requireActivity().getApplicationName())
            else MocoApp.getAppContext().toast(getString(R.string.download_failed))
        }
    }

    override fun unbindFragment() {

    }

}
