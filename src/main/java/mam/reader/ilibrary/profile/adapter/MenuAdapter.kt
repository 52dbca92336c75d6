/*
 * Supplies rows for a menu list from DynamicMenu.Data entries, each row showing an icon and a
 * title taken from string resources, and each item's id is its position.
 */
package mam.reader.ilibrary.profile.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.zalvivio.ilibrarycore.model.DynamicMenu

import mam.reader.ilibrary.databinding.ItemMenuBinding

class MenuAdapter(private val context: Context, private var menuList: List<DynamicMenu.Data>) :
    BaseAdapter() {

    override fun getCount(): Int {
        return menuList.size
    }

    override fun getItem(i: Int): Any {
        return menuList[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(i: Int, view: View?, parent: ViewGroup?): View {
        val data = menuList[i]

        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A fresh row is inflated on every call, which is what the ViewHolder lint suppression
        // covers.
        val binding = ItemMenuBinding.inflate(inflater, parent, false)

        binding.ivIcon.setImageResource(data.icon)
        // If displayName is not a valid string resource, the exception is logged and the title is
        // left unset.
        try {
            binding.tvMenuTitle.text = context.getString(data.displayName)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        return binding.root
    }
}
