package mam.reader.ilibrary.profile.adapter

import com.zalvivio.ilibrarycore.model.RegencyModel

/** The regencies of the chosen province, by name. */
class RegencyAdapter(list: ArrayList<RegencyModel.Data>) : NamedListAdapter<RegencyModel.Data>(list) {
    override fun nameOf(item: RegencyModel.Data): String? = item.name
}
