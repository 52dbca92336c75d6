package mam.reader.ilibrary.intro

import android.content.Intent
import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.view.BaseBindingActivity
import mam.reader.ilibrary.auth.RegisterAct
import mam.reader.ilibrary.databinding.ActivityIntroBinding

/**
 * The first screen. With a stored session it goes straight on to the main screen; else it offers
 * login and registration.
 */
class IntroAct : BaseBindingActivity() {

    private val binding: ActivityIntroBinding by viewBinding(CreateMethod.INFLATE)

    override fun statusBarColor(): Int = 0

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        if (!PreferenceManager.getInstance().getString("token", "").isNullOrEmpty()) {
            open(LANDING)
            finish()
            return
        }
        binding.btnLogin.setOnClickListener { open(LOGIN) }
        binding.btnRegister.setOnClickListener { startActivity(Intent(this, RegisterAct::class.java)) }
    }

    private fun open(className: String) {
        startActivity(Intent().setClassName(this, className))
    }

    companion object {
        const val LANDING = "mam.reader.ilibrary.landing.LandingPageAct"
        const val LOGIN = "mam.reader.ilibrary.auth.LoginActivity"
    }
}
