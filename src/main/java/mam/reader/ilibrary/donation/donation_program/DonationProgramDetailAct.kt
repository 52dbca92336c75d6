/*
 * Shows one donation-program book read from the intent and lets the donor add copies of it to the
 * donation box. The button handler checks the copy count and sends a JSON order through
 * DonationBoxViewModel. The observer on that response handles three codes: it toggles the button
 * while busy, shows a snackbar on failure, and on success sends a refresh notice, opens
 * DonationBoxAct and closes this screen.
 */
package mam.reader.ilibrary.donation.donation_program

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.gson.JsonObject
import com.zalvivio.core.utils.idrFormat
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.SuccessModel
import mam.reader.ilibrary.databinding.ActivityDonationProgramDetailBinding
import mam.reader.ilibrary.donation.donation_box.DonationBoxAct
import mam.reader.ilibrary.donation.donation_box.viewmodel.DonationBoxViewModel
import mam.reader.ismspohuwato.R

/**
 * A book to donate ("book_model"): its cover, title, author, the e-library asking for it and the
 * price of a copy. The donor picks how many copies and puts them in the donation box, which then
 * opens.
 */
class DonationProgramDetailAct : BaseBindingActivity() {
    private val binding: ActivityDonationProgramDetailBinding by viewBinding(CreateMethod.INFLATE)
    private val donationBoxViewModel: DonationBoxViewModel by viewModels()
    /**
     * Assigned in setupUI before the button listener is set, so every click can read it.
     */
    private lateinit var book: BookModel

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.donation_program_detail), R.color.white, 4f)
        // The caller must pass a BookModel under "book_model"; a missing extra makes this non-null
        // cast throw.
        book = intent.getSerializableExtra("book_model") as BookModel
        book.coverUrl.loadImage(binding.ivCoverDonationDetail, R.color.colorBackground)
        binding.tvTitleDonationDetail.text = book.bookTitle
        binding.tvAuthorDonationDetail.text = book.bookAuthor
        binding.tvEpustakaDonationDetail.text = book.epustaka?.epustakaName
        binding.tvPriceDonationDetail.text = book.price?.idrFormat()

        binding.btnAddDonationBox.setOnClickListener {
            // Empty or non-numeric input becomes 0. For example, "abc" gives null, then 0, so it
            // is rejected below like any count under 1.
            val copies = binding.etCopyDonationDetail.text.toString().toIntOrNull() ?: 0
            if (copies < 1) {
                snackBar(this, findViewById(android.R.id.content), getString(R.string.donation_copy_required))
                return@setOnClickListener
            }
            // Code 1 tags this request; the observer below treats 1 as success, 0 as failure and
            // -1 as the busy flag.
            donationBoxViewModel.addOrderBox(1, JsonObject().apply {
                addProperty("category", "DONATION")
                addProperty("order_type", "BOOK")
                addProperty("order_object_id", book.id)
                // Uses the nested e-library's id, and falls back to the book's own epustakaId when
                // epustaka or its id is null.
                addProperty("epustaka_id", book.epustaka?.id ?: book.epustakaId)
                addProperty("number_of_copy", copies)
            })
        }

        donationBoxViewModel.response.observe(this) {
            // For -1 the response is a Boolean busy flag: true disables the add button and false
            // enables it again, so repeat taps cannot send a second order while one is out.
            when (it.code) {
                -1 -> binding.btnAddDonationBox.isEnabled = !(it.response as Boolean)
                0 -> snackBar(this, findViewById(android.R.id.content), getString(R.string.donation_add_box_failed))
                1 -> {
                    toast(this, (it.response as SuccessModel).data?.message)
                    // The key string must match the one the listening screen uses. The notice goes
                    // out before DonationBoxAct starts and this screen finishes.
                    sendNotify("Donation Box List Refresh", true)
                    startActivity(Intent(this, DonationBoxAct::class.java))
                    finish()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen. The call still falls through to super, so other items keep their
        // default handling.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun statusBarColor(): Int = 0
}
