/*
 * Shows the notes and subject of one training schedule, which is passed in as the "item" extra,
 * under a toolbar with an up button. setupUI reads the extra and hands it to initView, which fills
 * three text views, so the notes appear in both the description and about fields.
 */
package mam.reader.ilibrary.training

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.TrainingDetailModel
import mam.reader.ilibrary.databinding.ActivityDetailDescriptionTrainingBinding
import mam.reader.ismspohuwato.R

class DetailDescriptionTrainingAct : BaseBindingActivity() {

    private val binding: ActivityDetailDescriptionTrainingBinding by viewBinding(CreateMethod.INFLATE)
    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(
            R.id.toolbar,
            true,
            getString(R.string.title_detail_desc),
            R.color.white,
            4f
        )
        // The launching intent must supply a Schedule under "item", because a missing extra fails
        // this non-null cast.
        val data = intent.extras?.getSerializable("item") as TrainingDetailModel.Data.Schedule
        initView(data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home/up closes the screen, and the item still passes to the base handler.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    private fun initView(data: TrainingDetailModel.Data.Schedule) {
        binding.tvDescription.text = data.notes
        binding.tvEvent.text = data.subject
        binding.tvAbout.text = data.notes
    }

    override fun statusBarColor(): Int {
        return Color.TRANSPARENT
    }
}
