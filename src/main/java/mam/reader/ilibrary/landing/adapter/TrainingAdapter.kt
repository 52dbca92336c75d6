/*
 * Shows each TrainingModel.Data as a landing card titled by its grade, with its subject and
 * banner. A tap opens DetailTrainingAct for that training, and every holder is a
 * BookAdapter.Holder.
 */
package mam.reader.ilibrary.landing.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.TrainingModel
import mam.reader.ilibrary.databinding.ItemLandingCardBinding
import mam.reader.ilibrary.training.DetailTrainingAct
import mam.reader.ismspohuwato.R

/**
 * The online trainings of the home dashboard (TrainingModel.Data rows); a tap opens the training.
 */
class TrainingAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BookAdapter.Holder(ItemLandingCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val training = getData()[position] as TrainingModel.Data
        with((holder as BookAdapter.Holder).binding) {
            tvTitle.text = training.grade
            tvSubtitle.text = training.subject
            loadImage(training.bannerUrl, ivCover, R.drawable.event_potrait)
            root.setOnClickListener {
                // The whole training is passed as the item extra. This compiles only because
                // TrainingModel.Data is Parcelable or Serializable, and DetailTrainingAct must
                // read it back under the same key.
                root.context.startActivity(Intent(root.context, DetailTrainingAct::class.java).putExtra("item", training))
            }
        }
    }
}
