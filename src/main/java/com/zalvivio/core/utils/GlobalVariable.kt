package com.zalvivio.core.utils

/**
 * Names shared by screens: the stored file and notify key of the profile menu.
 */
object GlobalVariable {
    const val MENU_LIST = "menu_list"
}
