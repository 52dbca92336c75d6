package mam.reader.ilibrary.landing

import android.content.Intent
import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import mam.reader.ilibrary.databinding.ActivityScanQrBinding
import stub.device.QrCamera

/**
 * Scans a QR code with the camera and hands its text back to the caller (RESULT_OK, extra
 * "qrcode"); closing it first cancels.
 */
class ScanQrAct : BaseBindingActivity() {

    private val binding: ActivityScanQrBinding by viewBinding(CreateMethod.INFLATE)

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        binding.btnClose.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        QrCamera.scan { code ->
            setResult(RESULT_OK, Intent().putExtra("qrcode", code))
            finish()
        }
    }
}
