package mam.reader.ilibrary.dls

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ConnectionStatusModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.CheckEmailModel
import com.zalvivio.ilibrarycore.model.LoginSwitchModel
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.databinding.LayoutMdlsBinding
import mam.reader.ilibrary.dialog.BottomSheetInputPassword
import mam.reader.ilibrary.dialog.BottomSheetOutOfDLSSignal
import mam.reader.ilibrary.dls.viewmodel.DLSViewModel
import mam.reader.ismspohuwato.R

/*
 * The DLS bar: the school's local library server (DLS), found on the local network by its
 * discovery (a UDP question on AppConfig's DLS port, answered with the server's address), and the
 * switch of the signed-in account to it. Preferences: "mode" 1 online, 2 on the DLS (the REST
 * requests then go to "dls_base_url_host", core's DlsInterceptor); the online session is kept in
 * "online_token" and "online_refresh_token" while the DLS one is used.
 */

/** The request code of the discovery's permissions (the screen's onRequestPermissionsResult). */
const val DLS_PERMISSION_REQUEST = 2

/** The discovery runs again this long after the DLS was found, to notice it is gone. */
const val DLS_RECHECK_MILLIS = 15_000L

private const val DISCOVERY_QUESTION = "ILIBRARY-DLS?"

private val dlsPermissions =
    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** Wires the bar's switch and starts the discovery (asking its permissions first when needed). */
fun setupDLSBar(act: BaseBindingActivity, binding: LayoutMdlsBinding, viewModel: DLSViewModel) {
    binding.btnDlsSwitch.setOnClickListener {
        val preferences = PreferenceManager.getInstance()
        if (preferences.getInt("mode", 1) == 2) {
            rollbackMode(act, binding, act.getString(R.string.dls_back_online))
        } else {
            // The account check already goes to the DLS.
            preferences.putInt("mode", 2)
            viewModel.checkEmail(66, preferences.getString("email", ""))
        }
    }
    if (dlsPermissions.all { ContextCompat.checkSelfPermission(act, it) == PackageManager.PERMISSION_GRANTED }) {
        checkMDLS(act)
    } else {
        ActivityCompat.requestPermissions(act, dlsPermissions, DLS_PERMISSION_REQUEST)
    }
}

/** Shows the bar when a DLS is known: on it (mode 2) or offered. */
fun updateDLSToolbar(act: BaseBindingActivity, binding: LayoutMdlsBinding) {
    val preferences = PreferenceManager.getInstance()
    val host = preferences.getString("dls_base_url_host", "").orEmpty()
    binding.root.visibility = if (host.isEmpty()) View.GONE else View.VISIBLE
    val name = Uri.parse(host).host ?: host
    if (preferences.getInt("mode", 1) == 2) {
        binding.tvDlsStatus.text = act.getString(R.string.dls_connected, name)
        binding.btnDlsSwitch.text = act.getString(R.string.dls_leave)
    } else {
        binding.tvDlsStatus.text = act.getString(R.string.dls_available, name)
        binding.btnDlsSwitch.text = act.getString(R.string.dls_switch)
    }
}

/** The account is known on the DLS: its password there signs it in (loginSwitch). */
fun handleCheckEmail(act: BaseBindingActivity, binding: LayoutMdlsBinding, viewModel: DLSViewModel, model: CheckEmailModel) {
    val sheet = BottomSheetInputPassword()
    sheet.listener = object : BottomSheetInputPassword.OnClickListener {
        override fun onYes(password: String) {
            val preferences = PreferenceManager.getInstance()
            preferences.putString("dls_password", password)
            viewModel.loginSwitch(55, JsonObject().apply {
                addProperty("email", preferences.getString("email", ""))
                addProperty("password", password)
            })
            sheet.dismiss()
        }

        override fun onCancel() {
            sheet.dismiss()
            rollbackMode(act, binding, "")
        }
    }
    sheet.show(act.supportFragmentManager, sheet.tag)
}

/** Signed in on the DLS: its session is used from now on (the online one is kept aside). */
fun handleLoginSwitch(act: BaseBindingActivity, model: LoginSwitchModel) {
    val preferences = PreferenceManager.getInstance()
    val session = model.data
    if (session?.accessToken == null) {
        preferences.putInt("mode", 1)
        toast(act, act.getString(R.string.dls_login_failed))
        return
    }
    if (preferences.getString("online_token", "").isNullOrEmpty()) {
        preferences.putString("online_token", preferences.getString("token", "").orEmpty())
        preferences.putString("online_refresh_token", preferences.getString("refresh_token", "").orEmpty())
    }
    preferences.putString("token", session.accessToken)
    preferences.putString("refresh_token", session.refreshToken.orEmpty())
    toast(act, act.getString(R.string.dls_login_success))
    // The screens reload their content, now from the DLS; the discovery updates the bar.
    sendNotify("AddRole", true)
    checkMDLS(act)
}

/** Back online: mode 1 and the online session again; [message] is shown when not empty. */
fun rollbackMode(act: BaseBindingActivity, binding: LayoutMdlsBinding, message: String) {
    val preferences = PreferenceManager.getInstance()
    preferences.putInt("mode", 1)
    val onlineToken = preferences.getString("online_token", "").orEmpty()
    if (onlineToken.isNotEmpty()) {
        preferences.putString("token", onlineToken)
        preferences.putString("refresh_token", preferences.getString("online_refresh_token", "").orEmpty())
        preferences.putString("online_token", "")
        preferences.putString("online_refresh_token", "")
    }
    if (message.isNotEmpty()) toast(act, message)
    updateDLSToolbar(act, binding)
}

/** The DLS signal is lost while the app works on it: the user is told. */
fun observeConnectionLiveData(act: BaseBindingActivity) {
    if (GlobalApp.dlsConnection.isConnected || PreferenceManager.getInstance().getInt("mode", 1) != 2) return
    val sheet = BottomSheetOutOfDLSSignal.newInstance(
        act.getString(R.string.dls_signal_lost_title),
        act.getString(R.string.dls_signal_lost_desc),
        act.getString(R.string.label_close)
    )
    sheet.listener = object : BottomSheetOutOfDLSSignal.OnClickListener {
        override fun onYes() {
            sheet.dismiss()
        }
    }
    sheet.show(act.supportFragmentManager, sheet.tag)
}

/**
 * The answer of the discovery ("check_dls_udp": the DLS's address, or "" when none answered):
 * kept, reported to the view model, and a DLS gone while in use rolls the app back online.
 */
fun handleCheckDLSUDP(helper: ResponseHelper, act: BaseBindingActivity, binding: LayoutMdlsBinding, viewModel: DLSViewModel) {
    val preferences = PreferenceManager.getInstance()
    val address = helper.response as? String
    viewModel.connResponse.value = ConnectionStatusModel(!address.isNullOrEmpty())
    if (!address.isNullOrEmpty()) {
        preferences.putString("dls_base_url_host", address)
        updateDLSToolbar(act, binding)
    } else if (preferences.getInt("mode", 1) == 2) {
        preferences.putString("dls_base_url_host", "")
        rollbackMode(act, binding, act.getString(R.string.dls_not_found))
    } else {
        preferences.putString("dls_base_url_host", "")
        updateDLSToolbar(act, binding)
    }
    if (preferences.getInt("mode", 1) == 2) {
        Handler(Looper.getMainLooper()).postDelayed({ if (!act.isDestroyed) checkMDLS(act) }, DLS_RECHECK_MILLIS)
    }
}

/** Asks the local network for a DLS; the answer goes out on the notify bus as "check_dls_udp". */
fun checkMDLS(act: BaseBindingActivity) {
    Thread {
        val address = try {
            DatagramSocket().use { socket ->
                socket.soTimeout = 1500
                val question = DISCOVERY_QUESTION.toByteArray()
                socket.send(DatagramPacket(question, question.size,
                    InetAddress.getByName(AppConfig.dlsDiscoveryHost), AppConfig.dlsDiscoveryPort))
                val answer = DatagramPacket(ByteArray(512), 512)
                socket.receive(answer)
                String(answer.data, 0, answer.length).trim()
            }
        } catch (e: Exception) {
            ""
        }
        sendNotify("check_dls_udp", address)
    }.start()
}
