package com.zalvivio.bookreader.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.zalvivio.bookreader.R
import com.zalvivio.bookreader.databinding.ActivityErrorFileBinding
import com.zalvivio.core.view.BaseBindingActivity

/**
 * Shown when a book can't be opened (a file missing or unreadable, a DRM key not made): it says
 * so, and its button goes back.
 */
class ErrorFileAct : BaseBindingActivity() {

    private lateinit var binding: ActivityErrorFileBinding

    override fun setLayout(): View {
        binding = ActivityErrorFileBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        Toast.makeText(this, R.string.bookreader_error_file, Toast.LENGTH_LONG).show()
        binding.btnBack.setOnClickListener { finish() }
    }

    override fun statusBarColor(): Int = 0
}
