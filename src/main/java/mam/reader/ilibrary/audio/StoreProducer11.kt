/*
 * Supplies the activity's ViewModelStore as a no-argument function.
 */
package mam.reader.ilibrary.audio

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class StoreProducer11(private val activity: ComponentActivity) : () -> ViewModelStore {
    /**
     * Read from the activity at each call, not cached.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
