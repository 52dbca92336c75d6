package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The menus the server enables for this app.
 */
data class MenuList(val menu: List<Menu> = emptyList()) : Serializable {

    /** One menu group; `androidMenu` names its entries ("shelf", "notes", "help"...). */
    data class Menu(val androidMenu: List<String>? = null) : Serializable
}
