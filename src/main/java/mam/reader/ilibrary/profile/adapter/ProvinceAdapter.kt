package mam.reader.ilibrary.profile.adapter

import com.zalvivio.ilibrarycore.model.ProvinceModel

/** The provinces to choose from, by name. */
class ProvinceAdapter(list: ArrayList<ProvinceModel.Data>) : NamedListAdapter<ProvinceModel.Data>(list) {
    override fun nameOf(item: ProvinceModel.Data): String? = item.name
}
