/*
 * Fills the donation payment summary rows, one per order item in the list inherited from
 * BaseRecyclerAdapter. onCreateViewHolder inflates the summary row binding, and onBindViewHolder
 * casts the holder and the item at that position before calling bind. bind writes five text views:
 * title, copies, unit price, destination epustaka and total to pay. The BOOK, AUDIO and VIDEO
 * branches differ only in the string resource used for the title. Every other field uses the same
 * book labels.
 */
package mam.reader.ilibrary.donation.donation_payment.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.idrFormat
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.OrderBoxDetailModel.Data

import mam.reader.ilibrary.databinding.ItemDonationPaymentSummaryDetailBookBinding
import mam.reader.ismspohuwato.R

class DonationPaymentSummaryAdapter : BaseRecyclerAdapter() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        val itemDonationPaymentSummaryDetailBookBinding =
            ItemDonationPaymentSummaryDetailBookBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return DonationPaymentSummaryHolder(itemDonationPaymentSummaryDetailBookBinding)
    }

    /**
     * A non-Data item at this position throws ClassCastException; the holder cast always succeeds
     * because only DonationPaymentSummaryHolder is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DonationPaymentSummaryHolder).bind(data[position] as Data)
    }

    inner class DonationPaymentSummaryHolder(private val itemDonationPaymentSummaryDetailBookBinding: ItemDonationPaymentSummaryDetailBookBinding) :
        RecyclerView.ViewHolder(itemDonationPaymentSummaryDetailBookBinding.root) {
        fun bind(donationBoxDetailModel: Data) {
            // An orderType other than these three writes nothing, so a reused holder keeps the
            // text from the item it showed before.
            when (donationBoxDetailModel.orderType) {
                "BOOK" -> {
                    // Book rows use label_book_title, while the audio and video branches swap in
                    // their own title resources.
                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookTitle.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_title,
                            donationBoxDetailModel.orderObject.bookTitle
                        )

                    // The copy count is passed as a string, so the label needs a string
                    // placeholder.
                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookCopy.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_copy,
                            donationBoxDetailModel.numberOfCopy.toString()
                        )

                    // The unit price goes through idrFormat before it is inserted into the label.
                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookPrice.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_price, idrFormat(donationBoxDetailModel.price)
                        )

                    // This shows the name of the epustaka that receives the donation.
                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookEpustakaDestination.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_epustaka_destination,
                            donationBoxDetailModel.epustaka.epustakaName
                        )

                    // The total is unit price times copies, so a price of 15000 with 4 copies
                    // gives 60000, which is then formatted.
                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookTotalPay.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_total_price,
                            idrFormat(donationBoxDetailModel.price * donationBoxDetailModel.numberOfCopy)
                        )
                }
                "AUDIO" -> {
                    // label_audio_title is the only difference from the BOOK branch; the copy,
                    // price, destination and total labels reuse the book resources.
                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookTitle.text =
                        MocoApp.appContext.getString(
                            R.string.label_audio_title,
                            donationBoxDetailModel.orderObject.bookTitle
                        )

                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookCopy.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_copy,
                            donationBoxDetailModel.numberOfCopy.toString()
                        )

                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookPrice.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_price, idrFormat(donationBoxDetailModel.price)
                        )

                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookEpustakaDestination.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_epustaka_destination,
                            donationBoxDetailModel.epustaka.epustakaName
                        )

                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookTotalPay.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_total_price,
                            idrFormat(donationBoxDetailModel.price * donationBoxDetailModel.numberOfCopy)
                        )
                }
                "VIDEO" -> {
                    // label_video_title is the only difference from the BOOK branch; the remaining
                    // four fields are computed exactly as for books.
                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookTitle.text =
                        MocoApp.appContext.getString(
                            R.string.label_video_title,
                            donationBoxDetailModel.orderObject.bookTitle
                        )

                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookCopy.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_copy,
                            donationBoxDetailModel.numberOfCopy.toString()
                        )

                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookPrice.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_price, idrFormat(donationBoxDetailModel.price)
                        )

                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookEpustakaDestination.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_epustaka_destination,
                            donationBoxDetailModel.epustaka.epustakaName
                        )

                    // The total is computed the same way in all three branches: price times
                    // numberOfCopy, passed through idrFormat.
                    itemDonationPaymentSummaryDetailBookBinding.tvDonationPaymentSummaryBookTotalPay.text =
                        MocoApp.appContext.getString(
                            R.string.label_book_total_price,
                            idrFormat(donationBoxDetailModel.price * donationBoxDetailModel.numberOfCopy)
                        )
                }
            }
        }
    }
}
