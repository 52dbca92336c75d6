/*
 * Shows the user's notifications. load() asks NotificationViewModel for them under code 111, and
 * the observer fills NotificationAdapter, showing an empty label when none come back. Tapping an
 * unread row sends a mark-read request under code 2. That answer triggers load() again, so the row
 * is redrawn from fresh data. Tapping a row that is already read does nothing.
 */
package mam.reader.ilibrary.notification

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.gson.JsonObject
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.NotificationModel
import mam.reader.ilibrary.databinding.ActivityNotificationBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.notification.adapter.NotificationAdapter
import mam.reader.ilibrary.notification.viewmodel.NotificationViewModel
import mam.reader.ismspohuwato.R

/**
 * The user's notifications; tapping an unread one marks it read.
 */
class NotificationAct : BaseBindingActivity(), OnClickListener {

    private val binding: ActivityNotificationBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: NotificationViewModel by viewModels()
    private val adapter = NotificationAdapter()

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_notification), R.color.colorText, 0f)
        adapter.setOnClickListener(this)
        binding.rvNotification.layoutManager = LinearLayoutManager(this)
        binding.rvNotification.adapter = adapter
        viewModel.response.observe(this) {
            when (it.code) {
                111 -> {
                    val list = (it.response as NotificationModel).data.orEmpty()
                    adapter.setDatas(list)
                    binding.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                }
                // Reloading after the mark-read answer is what turns the tapped row from bold to
                // normal.
                2 -> load()
            }
        }
        load()
    }

    /**
     * Only the first 50 notifications (offset 0) are fetched, with no paging, and 100 is passed as
     * the fcmType.
     */
    private fun load() = viewModel.getNotifications(111, 50, 0, 100)

    override fun onClick(position: Int, type: Int) {
        // getOrNull and the safe cast drop taps whose position no longer maps to a notification,
        // such as -1 for a row being removed.
        val notification = adapter.listData.getOrNull(position) as? NotificationModel.Data ?: return
        if (!notification.isRead) {
            viewModel.updateIsReadNotifications(2, JsonObject().apply { addProperty("notification_id", notification.id) })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
