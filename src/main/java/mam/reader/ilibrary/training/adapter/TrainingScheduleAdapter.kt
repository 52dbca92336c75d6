/*
 * Pages a training's meetings for a ViewPager, and each page's view is also its key:
 * instantiateItem adds the inflated root and returns it, isViewFromObject compares by identity,
 * and destroyItem removes that same view.
 */
package mam.reader.ilibrary.training.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.zalvivio.core.utils.parseDate
import com.zalvivio.ilibrarycore.model.TrainingDetailModel
import mam.reader.ilibrary.databinding.ItemTrainingScheduleBinding
import mam.reader.ilibrary.training.DetailDescriptionTrainingAct

/**
 * One page per meeting of a training: "grade - subject", its day and time, and a link to its
 * description (DetailDescriptionTrainingAct).
 */
class TrainingScheduleAdapter(
    private val schedules: List<TrainingDetailModel.Data.Schedule>,
    private val grade: String?
) : PagerAdapter() {

    override fun getCount(): Int = schedules.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val schedule = schedules[position]
        // Inflated without attaching; the addView below puts it in the pager exactly once.
        val binding = ItemTrainingScheduleBinding.inflate(LayoutInflater.from(container.context), container, false)
        // A null grade or subject is printed by the template as the word null.
        binding.tvSubject.text = "$grade - ${schedule.subject}"
        // The date and the start time are each formatted by parseDate and joined by a comma.
        binding.tvDate.text = parseDate(schedule.scheduleDate, 4, 3, false) + ", " +
            parseDate(schedule.startTime, 7, 6, false)
        binding.tvDescription.setOnClickListener {
            // The tapped meeting itself travels in the "item" extra to the description screen.
            it.context.startActivity(
                Intent(it.context, DetailDescriptionTrainingAct::class.java).putExtra("item", schedule)
            )
        }
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
