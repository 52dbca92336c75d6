/*
 * Shows a swipe-refreshable list of payment methods for a training registration, grouped into a
 * bank-transfer section and an e-wallet section. setupUI reads the training id, requests the list
 * and subscribes to the view model's response stream. It then wires the refresh gesture, the list
 * adapter and the notification listener. Each response is handled by its code: it can toggle the
 * spinner, fill the adapter, show an error, or broadcast success and close the screen. A
 * "regist_training_paid" notification also closes the screen, and its subscription is disposed in
 * onDestroy.
 */
package mam.reader.ilibrary.training

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.PaymentMethodListModel
import com.zalvivio.ilibrarycore.model.SuccessModel
import com.zalvivio.ilibrarycore.model.mapper.PaymentMethodMapping
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Job
import mam.reader.ilibrary.databinding.ActivityTrainingSelectPaymentBinding
import mam.reader.ilibrary.training.adapter.TrainingSelectPaymentAdapter
import mam.reader.ilibrary.training.viewmodel.TrainingViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

class TrainingSelectPaymentAct : BaseBindingActivity() {

    companion object {

    }

    private val binding: ActivityTrainingSelectPaymentBinding by viewBinding(CreateMethod.INFLATE)

    private val trainingViewModel: TrainingViewModel by viewModels { ViewModelFactory.getInstance() }

    private lateinit var paymentMethodAdapter: TrainingSelectPaymentAdapter

    private val compositeDisposable = CompositeDisposable()

    /**
     * Filled from the "regist_training_paid" notification just before the activity finishes.
     */
    private var bankAccountModel : PaymentMethodListModel.PaymentData.Method? = null

    /**
     * Stays null unless the launching intent carries "training_id".
     */
    private var trainingId : String? = null

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(bundle: Bundle?) {
        setupToolbar(
            R.id.toolbar,
            true,
            getString(R.string.donation_payment_title),
            R.color.white,
            4f
        )

        initExtras()

        getBankList()

        // The handler registered here uses paymentMethodAdapter, a lateinit that is assigned later
        // in setupRecyclerView, so the adapter must exist before any list response is delivered.
        getResponse()

        setupSwipeRefresh()

        setupRecyclerView()

        initNotify()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)

    }

    override fun onDestroy() {
        // Disposing ends the notification subscription, so its handler cannot run against a
        // destroyed activity.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    private fun initExtras(){
        // If the key is present but holds a null value, the !! throws instead of leaving
        // trainingId null.
        if(intent.hasExtra("training_id")) { trainingId = intent.getStringExtra("training_id")!! }
    }

    private fun setupSwipeRefresh() {
        binding.incRvTrainingSelect.swipeRv.setOnRefreshListener {
            getBankList()
        }
    }

    private fun setupRecyclerView() {
        paymentMethodAdapter = TrainingSelectPaymentAdapter()

        binding.incRvTrainingSelect.rvContent.apply {
            layoutManager = LinearLayoutManager(this@TrainingSelectPaymentAct, RecyclerView.VERTICAL, false)
            adapter = paymentMethodAdapter
        }

    }

    /**
     * The first load and every swipe refresh issue this same request, and results arrive through
     * the response observer, not through the returned Job.
     */
    private fun getBankList(): Job = trainingViewModel.getTrainingPaymentMethod(1)


    private fun getResponse() {
        trainingViewModel.response.observe(this, {
            // response codes: -1 loading, 0 error, 1 payment method list, 2 success message
            when (it.code) {
                1 -> {
                    val response = it.response as PaymentMethodListModel
                    val bank = PaymentMethodMapping("Bank Transfer", response.data.bankTransfers)
                    val wallet = PaymentMethodMapping("Ewallets Payment", response.data.ewallets)

                    // Yields a two-item list in display order, for example [Bank Transfer section,
                    // Ewallets Payment section], even when one section's method list is empty.
                    val data = ArrayList<PaymentMethodMapping>() + bank + wallet
                    Log.d("onDataBank", "getResponse: $data")

                    paymentMethodAdapter.setDatas(data as ArrayList<PaymentMethodMapping>)
                }

                0 -> {
                    // Only the "500" error string gives feedback, shown as the already-registered
                    // message, and any other error payload is ignored.
                    if(it.response as String == "500"){
                        snackBar(this, findViewById(android.R.id.content), getString(R.string.message_already_registered))
                    }
                }

                2 -> {
                    val data = (it.response as SuccessModel).data
                    if(data != null) toast(this, data.message)

                    // Broadcasts the paid registration to other listeners of this tag before this
                    // screen closes.
                    sendNotify("regist_training_paid_success", true)

                    finish()
                }

                -1 -> {
                    // The Boolean payload drives the refresh spinner, which also ends the spinner
                    // of a manual swipe refresh.
                    val isLoading = it.response as Boolean
                    binding.incRvTrainingSelect.swipeRv.isRefreshing = isLoading
                }
            }
        })
    }


    private fun initNotify(){
        compositeDisposable.getNotify {
            // Only the "regist_training_paid" tag is handled here, and any other tag is ignored.
            when (it.TAG) {
                "regist_training_paid" -> {
                    bankAccountModel = it.response as PaymentMethodListModel.PaymentData.Method
                    finish()
                }
            }

        }
}
}
