package com.android.amplayer.baseview

import com.zalvivio.core.view.BaseBindingActivity

/**
 * The base of the player's screens: the app's BaseBindingActivity (setLayout, setupUI,
 * statusBarColor, view models through Koin).
 */
abstract class AMPBaseBindingActivity : BaseBindingActivity()
