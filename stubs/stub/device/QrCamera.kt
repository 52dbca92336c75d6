// Stand-in for the device's camera with its QR reader: there is no camera here. What is put in
// front of it (show) is read by the next scan, once.
package stub.device

import android.os.Handler
import android.os.Looper

/** The camera: a scan hands over the text of the QR code in view, if any. */
object QrCamera {
    private var inView: String? = null

    /** Puts a QR code holding [text] in front of the camera. */
    @JvmStatic
    fun show(text: String) {
        inView = text
    }

    /** Reads the code in view (on the main thread); with none in view nothing is read. */
    fun scan(onCode: (String) -> Unit) {
        val text = inView ?: return
        inView = null
        Handler(Looper.getMainLooper()).post { onCode(text) }
    }
}
