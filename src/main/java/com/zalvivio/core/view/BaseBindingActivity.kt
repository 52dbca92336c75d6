package com.zalvivio.core.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

/**
 * The base of the app's screens: the subclass gives its view (setLayout, usually a view binding's
 * root), builds itself in setupUI, and may colour the status bar (statusBarColor, a colour
 * resource; 0 keeps the theme's). Its view models (`by viewModels()`, or viewModelFactory) are
 * built by Koin when Koin knows them.
 */
abstract class BaseBindingActivity : AppCompatActivity() {

    private val koinViewModelFactory by lazy { KoinViewModelFactory(application) }

    /** The factory of this screen's view models. */
    val viewModelFactory: ViewModelProvider.Factory
        get() = defaultViewModelProviderFactory

    abstract fun setLayout(): View

    abstract fun setupUI(savedInstanceState: Bundle?)

    abstract fun statusBarColor(): Int

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        koinViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayout())
        if (statusBarColor() != 0) {
            window.statusBarColor = ContextCompat.getColor(this, statusBarColor())
        }
        setupUI(savedInstanceState)
    }

    /**
     * Makes the Toolbar with toolbarId the action bar, titled title in toolbarTextColor (a colour
     * resource), with an up button when hasBackButton, raised by elevationOpt pixels.
     */
    fun setupToolbar(
        toolbarId: Int,
        hasBackButton: Boolean,
        title: String,
        toolbarTextColor: Int,
        elevationOpt: Float
    ) {
        val toolbar = findViewById<Toolbar>(toolbarId)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(hasBackButton)
            this.title = title
            elevation = elevationOpt
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, toolbarTextColor))
    }

    /** Shows the action bar, raised by elevation pixels. */
    fun showToolbar(elevation: Float) {
        supportActionBar?.apply {
            show()
            this.elevation = elevation
        }
    }
}
