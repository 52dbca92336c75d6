/*
 * Wraps the activity's default ViewModelProvider.Factory as a no-argument function and reads it
 * again on each invoke.
 */
package mam.reader.ilibrary.profile

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ProfileEditActFactory1(private val activity: ComponentActivity): Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory

}
