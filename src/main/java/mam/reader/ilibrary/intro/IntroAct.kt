/*
 * At setup, reads the stored "token" preference (empty by default) to decide where the user goes.
 * With a token, the screen forwards to LandingPageAct and closes itself. Without one, it wires its
 * two buttons: one to a login bottom sheet, the other to RegisterAct.
 */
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
import mam.reader.ilibrary.dialog.BottomSheetLoginRegister
import mam.reader.ilibrary.dialog.DialogLoginState
import mam.reader.ilibrary.landing.LandingPageAct

/**
 * The first screen. With a stored session it goes straight on to the main screen; else it offers
 * login (with Google or by email, BottomSheetLoginRegister) and registration.
 */
class IntroAct : BaseBindingActivity() {

    private val binding: ActivityIntroBinding by viewBinding(CreateMethod.INFLATE)

    override fun statusBarColor(): Int = 0

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        if (!PreferenceManager.getInstance().getString("token", "").isNullOrEmpty()) {
            startActivity(Intent(this, LandingPageAct::class.java))
            // finish() takes the intro off the back stack, so Back from the main screen does not
            // return here. The return then skips wiring buttons on a screen that is already
            // closing.
            finish()
            return
        }
        binding.btnLogin.setOnClickListener {
            BottomSheetLoginRegister.newInstance(DialogLoginState.LOGIN).let { it.show(supportFragmentManager, it.tag) }
        }
        binding.btnRegister.setOnClickListener { startActivity(Intent(this, RegisterAct::class.java)) }
    }
}
