package mam.reader.ilibrary

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import mam.reader.ismspohuwato.R

/** A plain screen for tests: it hosts one tab (a fragment), or asks another screen for a result. */
class HostAct : AppCompatActivity() {

    var result: ActivityResult? = null

    private val content = android.view.View.generateViewId()

    val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.BaseAppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = content })
    }

    fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(content, fragment).commitNow()
    }
}
