package mam.reader.ilibrary.donation.donation_payment

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** The factory of the payment screens' DonationBoxViewModel: the screen's default one. */
fun ComponentActivity.donationBoxViewModelProducer(): ViewModelProvider.Factory = defaultViewModelProviderFactory

/** The factory of the summary's DonationPaymentSummaryViewModel: the screen's default one. */
fun ComponentActivity.donationPaymentSummaryViewModelProducer(): ViewModelProvider.Factory =
    defaultViewModelProviderFactory
