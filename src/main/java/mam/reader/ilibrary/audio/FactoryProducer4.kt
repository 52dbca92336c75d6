/*
 * Supplies the activity's default ViewModel factory as a no-argument function.
 */
package mam.reader.ilibrary.audio

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class FactoryProducer4(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    /**
     * The factory is read from the activity on each call, never cached here.
     */
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
