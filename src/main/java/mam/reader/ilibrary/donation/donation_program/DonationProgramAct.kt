/*
 * Donation program screen with a row of tab-like buttons over a ViewPager2, one page per enabled
 * program. The donation_numbers integer resource decides which programs are enabled. initView
 * makes their buttons visible and collects them in buttons. initViewPagerAndButtons builds the
 * pages in the same 1, 2, 3, 4 order, so page index and button index line up. Page changes and
 * button taps both go through setActive to restyle the selected button.
 */
package mam.reader.ilibrary.donation.donation_program

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.core.view.BaseViewPager2Adapter

import mam.reader.ilibrary.databinding.ActivityDonationProgramBinding
import mam.reader.ilibrary.donation.donation_program.fragment.DonationProgramAudioFragment
import mam.reader.ilibrary.donation.donation_program.fragment.DonationProgramBookFragment
import mam.reader.ilibrary.donation.donation_program.fragment.DonationProgramCharityFragment
import mam.reader.ilibrary.donation.donation_program.fragment.DonationProgramVideoFragment
import mam.reader.ismspohuwato.R

class DonationProgramAct : BaseBindingActivity() {
    /**
     * This is assigned in initViewPagerAndButtons and read in onDestroy to unregister the
     * callback.
     */
    private lateinit var onPageChangeCallback: ViewPager2.OnPageChangeCallback
    /**
     * Each page change stores its position here.
     */
    private var pagerPosition = 0
    private val binding: ActivityDonationProgramBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Holds only the visible buttons, in the same order as the pager's fragments; setActive
     * indexes into it by page position.
     */
    private val buttons = ArrayList<Button>()

    override fun setLayout(): View = binding.root

    /**
     * initView must run first, because initViewPagerAndButtons calls setActive(0), which reads
     * buttons.
     */
    override fun setupUI(bundle: Bundle?) {
        val toolbarTitle = getString(R.string.donation_program)
        setupToolbar(R.id.toolbar, true, toolbarTitle, R.color.white, 4f)
        initView()
        initViewPagerAndButtons()
    }

    /**
     * The toolbar's home arrow acts as back; super is still called and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun statusBarColor(): Int = 0

    private fun initView() {
        // Each digit of donation_numbers enables a program: 1 charity, 2 book, 3 video, 4 audio
        val numbers = resources.getInteger(R.integer.donation_numbers).toString()
        // Repeated digits are collapsed, so 1123 yields the characters 1, 2, 3.
        val lists = numbers.toCharArray().distinct()

        // toString renders the list as text such as "[1, 2, 3]", so contains checks for the digit
        // character.
        if (lists.toString().contains("1")) {
            buttons.add(binding.btnCharityDonationProgram)
            binding.btnCharityDonationProgram.visibility = View.VISIBLE
        }
        if (lists.toString().contains("2")) {
            buttons.add(binding.btnBookDonationProgram)
            binding.btnBookDonationProgram.visibility = View.VISIBLE
        }
        if (lists.toString().contains("3")) {
            buttons.add(binding.btnVideoDonationProgram)
            binding.btnVideoDonationProgram.visibility = View.VISIBLE
        }
        if (lists.toString().contains("4")) {
            buttons.add(binding.btnAudioDonationProgram)
            binding.btnAudioDonationProgram.visibility = View.VISIBLE
        }

        // A single enabled program hides btnDonationProgram. With two, each button gets weight 1
        // and side margins. Any other count keeps the layout's own params.
        when (lists.size) {
            1 -> binding.btnDonationProgram.visibility = View.GONE
            2 -> {
                // 32 is multiplied by density and truncated: density 2 gives 64, density 3 gives 96.
                val pixels = (32 * resources.displayMetrics.density).toInt()
                val param = (LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f)
                    ).also {
                        it.setMargins(pixels, 0, pixels, 0)
                      }

                // One LayoutParams instance is assigned to all four buttons.
                binding.btnCharityDonationProgram.layoutParams = param
                binding.btnBookDonationProgram.layoutParams = param
                binding.btnAudioDonationProgram.layoutParams = param
                binding.btnVideoDonationProgram.layoutParams = param
            }
        }
    }

    private fun initViewPagerAndButtons() {
        val numbers = resources.getInteger(R.integer.donation_numbers).toString()
        // This is the string form of the distinct digit list, checked with the same contains tests
        // as initView.
        val lists = numbers.toCharArray().distinct().toString()
        val charityFragment = DonationProgramCharityFragment()
        val bookFragment = DonationProgramBookFragment()
        val videoFragment = DonationProgramVideoFragment()
        val audioFragment = DonationProgramAudioFragment()
        val fragmentList = ArrayList<Fragment>()

        if (lists.contains("1"))
            fragmentList.add(charityFragment)
        if (lists.contains("2"))
            fragmentList.add(bookFragment)
        if (lists.contains("3"))
            fragmentList.add(videoFragment)
        if (lists.contains("4"))
            fragmentList.add(audioFragment)

        // Page order is charity, book, video, audio, filtered by the digits.
        binding.viewpagerDonationProgram.adapter = BaseViewPager2Adapter(this, fragmentList)
        // Setting the limit to the page count keeps every program page created beside the current
        // one.
        binding.viewpagerDonationProgram.offscreenPageLimit = fragmentList.size

        // Swipes and programmatic currentItem changes both reach this callback, keeping button
        // styling in step with the visible page.
        onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                setActive(position)
                pagerPosition = position
                super.onPageSelected(position)
            }
        }

        binding.viewpagerDonationProgram.registerOnPageChangeCallback(onPageChangeCallback)

        // This styles the first button before any page event, and only when at least one program
        // is enabled.
        if (fragmentList.size >= 1)
            setActive(0)

        // indexOf gives the fragment's position in fragmentList, which is its page index.
        binding.btnCharityDonationProgram.setOnClickListener {
            binding.viewpagerDonationProgram.currentItem = fragmentList.indexOf(charityFragment)
        }

        binding.btnBookDonationProgram.setOnClickListener {
            binding.viewpagerDonationProgram.currentItem = fragmentList.indexOf(bookFragment)
        }

        binding.btnVideoDonationProgram.setOnClickListener {
            binding.viewpagerDonationProgram.currentItem = fragmentList.indexOf(videoFragment)
        }

        binding.btnAudioDonationProgram.setOnClickListener {
            binding.viewpagerDonationProgram.currentItem = fragmentList.indexOf(audioFragment)
        }
    }

    /**
     * The buttons list and fragmentList are filled by the same digit checks in the same order, so
     * position n styles the button for page n.
     */
    private fun setActive(position: Int) {
        buttons.forEach {
            it.setTextColor(ContextCompat.getColor(applicationContext, R.color.mocoColorPrimary))
            it.setBackgroundResource(R.drawable.button_round_border)
            // Resetting to roboto_medium first means the bold below always builds on that font
            // rather than on an earlier bold typeface.
            it.typeface = ResourcesCompat.getFont(applicationContext, R.font.roboto_medium)
        }

        buttons[position].setTextColor(Color.WHITE)
        // Passing the current typeface with BOLD gives a bold version of roboto_medium.
        buttons[position].setTypeface(buttons[position].typeface, Typeface.BOLD)

        buttons[position].setBackgroundResource(R.drawable.button_gradient_blue_round)
    }

    /**
     * This requires initViewPagerAndButtons to have run, since onPageChangeCallback is lateinit.
     * Unregistering stops the pager from calling back into a destroyed activity.
     */
    override fun onDestroy() {
        binding.viewpagerDonationProgram.unregisterOnPageChangeCallback(onPageChangeCallback)
        super.onDestroy()
    }
}
