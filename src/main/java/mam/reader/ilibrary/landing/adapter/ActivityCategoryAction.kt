package mam.reader.ilibrary.landing.adapter

import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ProfileModel

/**
 * What the home dashboard's rows ask of their screen: open an e-library of the list, follow a
 * suggested friend (the row's adapter and the users it shows).
 */
interface ActivityCategoryAction {
    fun onElibraryItemClick(position: Int)
    fun onSuggestFriendsFollow(position: Int, adapter: BaseRecyclerAdapter, datas: List<ProfileModel.Data>)
}
