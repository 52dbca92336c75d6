/*
 * Lists the e-libraries carried in the caller's profile in a two-column grid, with no request, and
 * opens the member list of the one tapped. A missing profile or e-library list shows an empty
 * grid.
 */
package mam.reader.ilibrary.epustaka

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import mam.reader.ilibrary.databinding.ActivityEpustakaMembershipBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.EPustakaAdapter
import mam.reader.ismspohuwato.R

/**
 * The memberships an e-library's admin or librarian manages: the e-libraries of their profile
 * ("profile"); one opens its members.
 */
class EpustakaMembershipAct : BaseBindingActivity(), OnClickListener {

    private val binding: ActivityEpustakaMembershipBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * The landing screen's e-library adapter, reused here; its taps come back through this
     * activity's onClick.
     */
    private val adapter = EPustakaAdapter()

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_membership), R.color.colorText, 0f)
        val profile = intent.getSerializableExtra("profile") as ProfileModel?
        adapter.setOnClickListener(this)
        binding.rvELibrary.layoutManager = GridLayoutManager(this, 2)
        binding.rvELibrary.adapter = adapter
        // orEmpty turns a null list, or a null anywhere along the profile chain, into an empty
        // list.
        adapter.setDatas(profile?.data?.epustaka.orEmpty())
    }

    override fun onClick(position: Int, type: Int) {
        // getOrNull and the safe cast make a stale position, or an item of another type, end the
        // tap without throwing.
        val eLibrary = adapter.listData.getOrNull(position) as? EpustakaModel.Data ?: return
        // Passes the whole Data object under "eLibrary", the key EpustakaMemberListAct reads.
        startActivity(Intent(this, EpustakaMemberListAct::class.java).putExtra("eLibrary", eLibrary))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
