package mam.reader.ilibrary.profile.adapter

import com.zalvivio.ilibrarycore.model.SchoolByRecencyModel

/** The schools of the chosen regency, by name. */
class SchoolAdapter(list: ArrayList<SchoolByRecencyModel.Data>) : NamedListAdapter<SchoolByRecencyModel.Data>(list) {
    override fun nameOf(item: SchoolByRecencyModel.Data): String? = item.name
}
