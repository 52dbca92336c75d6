/*
 * Displays the training video layout through an inflating view binding. No views are set up on
 * start, and nothing is released on unbind.
 */
package mam.reader.ilibrary.training.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingFragment
import mam.reader.ilibrary.databinding.FragmentTrainingVideoBinding

class TrainingVideoFragment : BaseBindingFragment() {

    private val fragmentTrainingVideoBinding: FragmentTrainingVideoBinding by viewBinding(CreateMethod.INFLATE)

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return fragmentTrainingVideoBinding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    /**
     * Returns Unit directly because the binding delegate owns the view reference.
     */
    override fun unbindFragment() = Unit

}
