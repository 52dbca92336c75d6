/*
 * Checks the typed address against the platform's email pattern, then hands it to a bottom sheet
 * that makes the request and reports back through a listener. The listener acts on two answer
 * codes. Code 5 shows the server's message and closes both the sheet and this screen. Code 0 shows
 * the error text taken from the server's body, or a generic network message. Every other code
 * falls through the when and changes nothing.
 */
package mam.reader.ilibrary.auth

import android.os.Bundle
import android.util.Patterns
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ResetPasswordResponse
import mam.reader.ilibrary.databinding.ActivityForgotPasswordBinding
import mam.reader.ilibrary.dialog.BottomSheetForgotPassword
import mam.reader.ismspohuwato.R
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Forgotten password: the user gives the account's email, and BottomSheetForgotPassword asks the
 * server to mail a reset link there. The screen closes once the link is sent.
 */
class ForgotPasswordAct : BaseBindingActivity() {

    private val binding by viewBinding<ActivityForgotPasswordBinding>(CreateMethod.INFLATE)

    override fun setLayout(): View = binding.root

    override fun statusBarColor() = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        binding.btnBack.setOnClickListener { finish() }
        binding.btnSend.setOnClickListener {
            // Trimming first means an address typed with surrounding spaces still passes the
            // pattern and is sent without them.
            val email = binding.etEmail.text.toString().trim()
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                // Clearing the error here removes the message left by an earlier invalid attempt.
                binding.tilEmail.error = null
                showResetDialog(email)
            } else {
                binding.tilEmail.error = getString(R.string.label_email_format_wrong)
            }
        }
    }

    private fun showResetDialog(email: String) {
        val dialog = BottomSheetForgotPassword.newInstance(
            getString(R.string.label_forgot_password),
            getString(R.string.label_forgot_password_desc_2),
            getString(R.string.label_send_password_reset),
            getString(R.string.label_cancel),
            email
        )
        dialog.listener = object : BottomSheetForgotPassword.OnClickListener {
            override fun onLoadCompleted(item: ResponseHelper) {
                // The when has no else branch, so codes other than 5 and 0, such as a loading
                // state, do nothing here.
                when (item.code) {
                    5 -> {
                        // Code 5 is read as a ResetPasswordResponse; a null data or message gives
                        // the toast a null text.
                        toast(this@ForgotPasswordAct, (item.response as ResetPasswordResponse).data?.message)
                        dialog.dismiss()
                        // The sheet is dismissed before finish(), so the user lands back on the
                        // screen that opened this one.
                        finish()
                    }
                    0 -> {
                        // The server's refusal holds its reason as a string "error".
                        val body = item.response
                        val message = if (body is ResponseBody) {
                            // runCatching turns both an unparsable body and a missing key into
                            // null, which then falls back to the generic message; body.string()
                            // consumes the response stream, so it is read only this once.
                            runCatching { JSONObject(body.string()).getString("error") }.getOrNull()
                        } else null
                        toast(this@ForgotPasswordAct, message ?: getString(R.string.message_network_problem_occurred))
                    }
                }
            }

            // Cancel only dismisses the sheet; the screen stays open so another address can be
            // tried.
            override fun onCancel() = dialog.dismiss()
        }
        dialog.show(supportFragmentManager, dialog.tag)
    }
}
