package mam.reader.ilibrary.donation.donation_box.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/** The factory of a donation box fragment's DonationBoxViewModel: the fragment's default one. */
val Fragment.donationBoxViewModelFactory: ViewModelProvider.Factory
    get() = defaultViewModelProviderFactory
