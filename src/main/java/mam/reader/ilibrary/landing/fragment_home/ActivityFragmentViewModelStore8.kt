package mam.reader.ilibrary.landing.fragment_home

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the [ViewModelStore] of the owner returned by [ownerProducer].
 */
class ActivityFragmentViewModelStore8(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    /**
     * The producer runs on every call, so the store is never cached here.
     */
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
