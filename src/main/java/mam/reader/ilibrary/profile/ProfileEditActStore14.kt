/*
 * Exposes the activity's ViewModelStore as a no-argument function and reads it again on every
 * invoke.
 */
package mam.reader.ilibrary.profile

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ProfileEditActStore14(private val activity: ComponentActivity): Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore =
        activity.viewModelStore

}
