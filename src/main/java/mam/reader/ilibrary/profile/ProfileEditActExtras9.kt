/*
 * Supplies CreationExtras on demand and prefers the producer passed in by the caller when one is
 * given.
 */
package mam.reader.ilibrary.profile

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ProfileEditActExtras9(private val extrasProducer: (() -> CreationExtras)?,
                            private val activity: ComponentActivity): Function0<CreationExtras> {

    /**
     * A null producer falls back to the activity's default extras, which are read again on every
     * call.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras

}
