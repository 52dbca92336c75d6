/*
 * Supplies CreationExtras for building a ViewModel, preferring the caller's producer over the
 * activity's defaults.
 */
package mam.reader.ilibrary.audio

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ExtrasProducer9(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    /**
     * The activity defaults are used only when no producer was passed in.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: activity.defaultViewModelCreationExtras
}
