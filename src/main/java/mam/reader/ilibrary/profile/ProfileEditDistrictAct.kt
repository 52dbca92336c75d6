/*
 * Lets the user pick a district from a server-backed autocomplete field and returns the pick to
 * the caller. setupUI prefills the field from the "district_name" extra, loads an unfiltered list,
 * observes the view model's district responses and wires the listeners. Each successful response
 * rebuilds the adapter over districtList. When the adapter finds no local match, filterResult asks
 * the server with a name filter, and the next response replaces the list.
 */
package mam.reader.ilibrary.profile

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.log
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.DistrictModel
import com.google.gson.JsonObject
import java.util.Timer
import mam.reader.ilibrary.auth.adapter.DistrictAdapter
import mam.reader.ilibrary.auth.viewmodel.AuthViewModel
import mam.reader.ilibrary.databinding.ActivityProfileEditDistrictBinding
import mam.reader.ismspohuwato.R

class ProfileEditDistrictAct : BaseBindingActivity(), DistrictAdapter.DistrictFilterListener {

    private val binding: ActivityProfileEditDistrictBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel : AuthViewModel by viewModels()
    private val districtList = arrayListOf<DistrictModel.Data>()
    /**
     * Set only by tapping a list item and cleared by the end icon, so a prefilled or typed name
     * alone never counts as a selection.
     */
    private var districtModel :DistrictModel.Data? = null
    private lateinit var districtAdapter :DistrictAdapter
    /**
     * Only ever cancelled here, on each text change.
     */
    var timer: Timer? = null
        private set

    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        initExtras()
        // A null filter asks for the list without any name condition.
        getDistrictList(null)
        getResponse()
        initOnClick()
    }

    private fun initExtras(){
        if (intent != null && intent.hasExtra("district_name")){
            val name = intent.getStringExtra("district_name")
            binding.actInputText.setText(name)
        }
    }

    private fun getDistrictList(filter :String?){
        viewModel.getDistrictList(1, filter, 100, 0, "d.name")
    }

    private fun getResponse(){
        viewModel.districtResponse.observe(this){
            when(it.code){
                -1 -> {
                    if (it.response as Boolean) {
                        log("loading", "show")
                    } else {
                        log("loading", "hidden")
                    }
                }
                1 -> {
                    // A fresh adapter is built per response, so the listener registration below
                    // must be repeated each time or filterResult would stop firing.
                    val model = it.response as DistrictModel
                    districtList.clear()
                    model.data?.let { data -> data.forEach { item -> districtList.add(item!!) } }
                    districtAdapter = DistrictAdapter(MocoApp.appContext, districtList)
                    districtAdapter.setDistrictListener(this)
                    binding.actInputText.setAdapter(districtAdapter)
                    districtAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initOnClick(){
        binding.actInputText.setOnItemClickListener { parent, _, position, _ ->
            districtModel = parent.getItemAtPosition(position) as DistrictModel.Data
            binding.actInputText.setText(districtModel?.name)
        }

        binding.actInputText.addTextChangedListener(object: TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every edit, including programmatic ones, so editing the text after a
                // pick disables Yes until an item is picked again.
                timer?.let { it.cancel() }
                // Yes is enabled only after a district is picked from the list (non-empty id) and
                // the field shows its name; typing or a prefilled name alone keeps it disabled.
                if(districtModel?.id.isNullOrEmpty() || binding.actInputText.text.toString().isEmpty() ||
                    binding.actInputText.text.toString() != districtModel?.name){
                    binding.btnYes.isEnabled = false
                    binding.btnYes.setBackgroundResource(R.drawable.button_primary_inactive)
                } else {
                    binding.btnYes.isEnabled = true
                    binding.btnYes.setBackgroundResource(R.drawable.button_primary)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }

        })

        binding.tilAddText.setEndIconOnClickListener {
            // Clearing fires the watcher while districtModel is still set, but the empty text
            // already disables Yes; the selection is dropped after.
            binding.actInputText.text.clear()
            districtModel = null
        }

        binding.btnYes.setOnClickListener {
            // Empty text shows an error instead of returning a result.
            if (binding.actInputText.text.toString().isEmpty()) {
                binding.etInputTextNumber.error = getString(R.string.message_data_is_empty)
            } else {
                val intent = Intent()
                // The caller reads the picked district from the "district" extra alongside
                // RESULT_OK.
                intent.putExtra("district", districtModel)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        binding.btnNo.setOnClickListener {
            finish()
        }
    }

    // No local match: ask the server for districts whose name contains the typed text
    override fun filterResult(result: List<DistrictModel.Data>) {
        if (result.isEmpty()){
            val filterHolder = JsonObject()
            val obj = JsonObject()
            // Typing "Kota" builds {"d.name":{"ilike":"%Kota%"}}, a contains-match on the name,
            // passed as a string to getDistrictList.
            obj.addProperty("ilike", "%${binding.actInputText.text}%")
            filterHolder.add("d.name", obj)
            getDistrictList(filterHolder.toString())
        }
    }

    override fun statusBarColor(): Int {
        return 0
    }

    companion object
}
