/*
 * Supplies the shared ViewModelFactory instance as a function object, so it can be passed directly
 * as a viewModels factoryProducer.
 */
package mam.reader.ilibrary.profile

import androidx.lifecycle.ViewModelProvider
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory

internal object GraphViewModelFactoryProducer: () -> ViewModelProvider.Factory{
    override fun invoke(): ViewModelProvider.Factory {
        return ViewModelFactory.getInstance()
    }

}
