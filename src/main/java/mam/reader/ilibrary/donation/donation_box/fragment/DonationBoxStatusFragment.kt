/*
 * Shows the user's ongoing donation box orders in a paged, swipe-to-refresh list and opens a
 * detail screen when a row is tapped. The view model answers each request through one observed
 * response carrying a code: 1 replaces the list with a first page, 2 appends a further page, and
 * -1 toggles the refresh spinner. The fields offset, total and limit hold the paging state shared
 * by the refresh, load-more and event-bus paths. A bus event with a matching tag reloads the list
 * from the start.
 */
package mam.reader.ilibrary.donation.donation_box.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.transitionFade
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.OrderBoxListModel
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.databinding.FragmentDonationBoxStatusBinding
import mam.reader.ilibrary.donation.donation_box.DonationBoxDetailAct
import mam.reader.ilibrary.donation.donation_box.adapter.DonationBoxStatusAdapter
import mam.reader.ilibrary.donation.donation_box.viewmodel.DonationBoxViewModel
import mam.reader.ilibrary.donation.donation_payment.DonationPaymentDetailAct
import mam.reader.ilibrary.donation.donation_program.DonationProgramAct
import mam.reader.ilibrary.interfaces.OnClickListener

class DonationBoxStatusFragment : BaseBindingFragment(),
    OnClickListener{
    private val binding: FragmentDonationBoxStatusBinding by viewBinding(CreateMethod.INFLATE)
    private val donationBoxViewModel : DonationBoxViewModel by viewModels()
    private val compositeDisposable = CompositeDisposable()
    private lateinit var donationBoxStatusAdapter : DonationBoxStatusAdapter
    /**
     * Start index sent with the next page request; it is reset to 0 whenever the list reloads from
     * the first page.
     */
    private var offset = 0
    private var total = 0
    private var limit = 10

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Must run first, because the later setup steps use the lateinit adapter it creates.
        setupRecyclerView()
        setupSwipeRefresh()
        getDonationBoxList()
        getResponse()
        setonClick()
        initNotify()
        loadMore()
    }

    private fun setupRecyclerView() {
        donationBoxStatusAdapter = DonationBoxStatusAdapter()
        binding.incLSwipeRecyclerView.rvContent.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = donationBoxStatusAdapter
        }
        donationBoxStatusAdapter.setOnClickListener(this)
    }

    private fun setupSwipeRefresh() {
        binding.incLSwipeRecyclerView.swipeRv.setOnRefreshListener {
            offset = 0
            getDonationBoxList()
        }
    }

    /**
     * The leading 1 tags the reply so the observer's code 1 branch replaces the list.
     */
    private fun getDonationBoxList() = donationBoxViewModel.getDonationBoxList(1, limit,offset,"ongoing", "DONATION")

    /**
     * The leading 2 routes the reply to the observer's append branch instead.
     */
    private fun getDonationBoxListMore() = donationBoxViewModel.getDonationBoxList(2, limit,offset,"ongoing", "DONATION")

    private fun getResponse(){
        donationBoxViewModel.getResponse().observe(viewLifecycleOwner) { codeResponse ->
            when (codeResponse.code) {
                1 -> {
                    val response = codeResponse.response as OrderBoxListModel
                    // On an empty first page the list stays hidden and the empty-state panel and
                    // donate button fade in.
                    if (response.data.isNotEmpty()) {
                        binding.incLSwipeRecyclerView.swipeRv.visibility = View.VISIBLE
                        binding.clStatusDonationFrag.visibility = View.GONE
                        binding.llButtonAction.visibility = View.GONE
                        donationBoxStatusAdapter.apply {
                            this@DonationBoxStatusFragment.total = response.meta?.total!!
                            loadMore(false)
                            swipeRefresh(false)
                            setDatas(response.data)
                        }
                        // With limit 10, the next load-more request starts at index 10, just after
                        // the first page.
                        offset = limit
                    } else {
                        binding.incLSwipeRecyclerView.swipeRv.visibility = View.GONE
                        binding.clStatusDonationFrag.visibility = View.GONE
                        binding.llButtonAction.visibility = View.GONE
                        transitionFade(binding.root, binding.clStatusDonationFrag)
                        transitionFade(binding.root, binding.llButtonAction)
                    }
                }
                2 -> {
                    val response = codeResponse.response as OrderBoxListModel
                    // The request was sent with the old offset, so it advances only now: a page
                    // fetched at 10 moves it to 20.
                    offset += limit
                    donationBoxStatusAdapter.setLoaded()
                    donationBoxStatusAdapter.addData(response.data)
                }
                -1 -> binding.incLSwipeRecyclerView.swipeRv.isRefreshing = codeResponse.response as Boolean
            }
        }
    }

    private fun loadMore() {
        donationBoxStatusAdapter.addSupportLoadMore(binding.incLSwipeRecyclerView.rvContent, 1) {
            // Stops paging once every row has been asked for: with total 25, pages start at 0, 10
            // and 20, then offset 30 ends it.
            if (offset >= total){
                return@addSupportLoadMore
            }
            donationBoxStatusAdapter.apply {
                // Marks the adapter busy until setLoaded in the code 2 branch clears it.
                setLoading()
                getDonationBoxListMore()
            }
        }
    }

    private fun setonClick() {
        binding.btnDonation.setOnClickListener {
            startActivity(Intent(activity, DonationProgramAct::class.java))
        }
    }

    override fun unbindFragment() {}

    override fun onClick(position: Int, action: Int) {
        if (donationBoxStatusAdapter.getListData().size > 0){
            // A position of -1 is mapped to 0, so the first row is used.
            val position = if (position ==-1) position+1 else position
            val data = donationBoxStatusAdapter.getListData()[position] as OrderBoxListModel.Data
            // Status 0 opens the box detail with source code 105; 1 or 2 opens the payment detail;
            // any other status does nothing.
            when (data.paymentStatus) {
                0 -> {
                    startActivity(
                        Intent(requireActivity(), DonationBoxDetailAct::class.java)
                            .putExtra("donation_box_id",data.id)
                            .putExtra("activity_load_from", 105)
                    )
                }
                1, 2 -> {
                    startActivity(
                        Intent(requireActivity(), DonationPaymentDetailAct::class.java)
                            .putExtra("donation_box_id",data.id)
                    )
                }
            }
        }
    }

    private fun initNotify() {
        // A refresh event from elsewhere in the app restarts paging at the first page.
        getNotify(compositeDisposable) { rxBusModel ->
            if (rxBusModel.TAG == "Donation Box List Refresh") {
                offset = 0
                getDonationBoxList()
            }
        }
    }

    override fun onDestroyView() {
        // Clearing disposes the bus subscription so its callback cannot touch this view after it
        // is destroyed, while the composite stays usable for a later view.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    companion object

}
