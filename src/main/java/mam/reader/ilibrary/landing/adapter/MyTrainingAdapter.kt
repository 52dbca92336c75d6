/*
 * Shows training entries in a RecyclerView, each row with a cover image, a "grade - subject" title
 * and a formatted schedule date, and opens a schedule detail screen when the row is tapped.
 * onCreateViewHolder inflates a row binding into a Holder. onBindViewHolder casts the base
 * adapter's data entry at that position to TrainingModel.Data and passes it to Holder.bind. Each
 * bind rebuilds the holder's schedule from the item, and the click listener reads that field at
 * tap time, so a recycled row opens the item it currently shows.
 */
package mam.reader.ilibrary.landing.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.parseDate
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ScheduleHelperModel
import com.zalvivio.ilibrarycore.model.TrainingModel
import mam.reader.ilibrary.databinding.ItemMyTrainingListBinding
import mam.reader.ismspohuwato.R

class MyTrainingAdapter : BaseRecyclerAdapter() {

      class Holder(private val itemMyTrainingListBinding: ItemMyTrainingListBinding) :
            RecyclerView.ViewHolder(itemMyTrainingListBinding.root) {

            /**
             * Assigned at the start of every bind, before the click listener is attached, so the
             * listener always reads the values of the item bound last.
             */
            private lateinit var schedule : ScheduleHelperModel

            fun bind(item: TrainingModel.Data) {
                  schedule = ScheduleHelperModel(item.id, item.status, 2020)

                  // Only the first row shows vZero. The else branch is needed because holders are
                  // recycled: a holder first bound at position 0 would otherwise keep vZero
                  // visible when it is reused further down the list.
                  if (bindingAdapterPosition == 0){
                        itemMyTrainingListBinding.vZero.visibility = View.VISIBLE
                  }else{
                        itemMyTrainingListBinding.vZero.visibility = View.GONE
                  }

                  loadImage(itemMyTrainingListBinding.root.context, item.bannerUrl,
                        itemMyTrainingListBinding.ivCover,
                        R.drawable.event_potrait,
                        itemMyTrainingListBinding.progress.progressCoverSmall)
                  itemMyTrainingListBinding.tvTitle.text = "${item.grade} - ${item.subject}"
                  // The date part and the start time are joined as "dateTtime" before parsing. The
                  // !! throws a NullPointerException during bind if startTime is null.
                  itemMyTrainingListBinding.tvDate.text =
                        parseDate("${item.scheduleDate}T${item.startTime!!}", 1, 1, true)
                  itemView.setOnClickListener {
                        val intent = Intent()
                        with(intent){
                              // The target activity is named by a string, so renaming that class
                              // is not caught at compile time. FLAG_ACTIVITY_NEW_TASK is set
                              // because the launch goes through the application context rather
                              // than through an Activity.
                              setClassName(MocoApp.appContext,
                                    "mam.reader.ilibrary.services.schedule.DetailScheduleStudentAct")
                              // load_from is added only when loadFrom is non-null, and it is sent
                              // as an Int.
                              if (schedule.loadFrom != null) putExtra("load_from", schedule.loadFrom!!.toInt())
                              putExtra("schedule_id", schedule.id)
                              putExtra("status", schedule.status)
                              flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        MocoApp.appContext.startActivity(intent)
                  }
            }
      }

      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemMyTrainingListBinding =
                  ItemMyTrainingListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return Holder(itemMyTrainingListBinding)
      }

      override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as Holder).bind(data[position] as TrainingModel.Data)
      }
}
