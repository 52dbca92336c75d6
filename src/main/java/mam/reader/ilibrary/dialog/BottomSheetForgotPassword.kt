/*
 * Shows a bottom sheet that cannot be dismissed by back press or outside taps and sends a
 * forgot-password request for the email it was given. newInstance stores the labels and email in
 * the arguments bundle, onCreateView reads them back, and onViewCreated shows them and starts
 * observing the view model's response. Responses with code -1 switch the confirm button between
 * loading and idle, and every other response goes to the listener. The caller must set listener
 * before the sheet can receive a response or a tap.
 */
package mam.reader.ilibrary.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.reclaimMemory
import com.github.ybq.android.spinkit.style.Circle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import mam.reader.ilibrary.auth.viewmodel.AuthViewModel
import mam.reader.ilibrary.databinding.DialogBottomSheetBinding
import mam.reader.ismspohuwato.R

class BottomSheetForgotPassword : BottomSheetDialogFragment(){

    /**
     * The view model is stored with this fragment by viewModels(), but it is built with the
     * activity's default factory.
     */
    private val viewModel: AuthViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }
    /**
     * These five fields are filled from the arguments in onCreateView and stay null if a key is
     * absent.
     */
    private var title: String? = null
    private var description: String? = null
    private var btnYesLabel: String? = null
    private var btnClose: String? = null
    private var email: String? = null
    /**
     * Accessing this before it is assigned throws UninitializedPropertyAccessException, so it must
     * be set before a response arrives or Cancel is tapped.
     */
    lateinit var listener: OnClickListener
    private val binding : DialogBottomSheetBinding by viewBinding(CreateMethod.INFLATE)

    companion object{
        // The values go into the arguments bundle so the framework can restore them when it
        // recreates the fragment. The keys must match the ones read in onCreateView.
        fun newInstance(title: String,
                        description: String,
                        btnYes:String,
                        btnClose:String,
                        email:String): BottomSheetForgotPassword{
            return BottomSheetForgotPassword().apply {
                arguments = Bundle().apply{
                    putString("extra_title", title)
                    putString("extra_description", description)
                    putString("extra_yes", btnYes)
                    putString("extra_close", btnClose)
                    putString("extra_email", email)
                }
            }
        }
    }

    interface OnClickListener{
        fun onLoadCompleted(item : ResponseHelper)
        fun onCancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        title = requireArguments().getString("extra_title")
        description = requireArguments().getString("extra_description")
        btnYesLabel = requireArguments().getString("extra_yes")
        btnClose = requireArguments().getString("extra_close")
        email = requireArguments().getString("extra_email")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the sheet cannot be cancelled, it closes only through the listener's reaction to
        // its callbacks.
        isCancelable = false
        // The observer is registered before any tap, so the loading state of the first request is
        // not missed.
        getResponse()
        binding.apply {
            tvTitle.text = title
            tvDescription.text = description
            btnYes.text = btnYesLabel
            btnCancel.text = btnClose
            btnYes.setOnClickListener{
                // The request returns nothing here, and its progress and result arrive through the
                // observer in getResponse.
                viewModel.forgotPassword(5, email.toString())
            }
            btnCancel.setOnClickListener {
                listener.onCancel()
            }
        }
    }

    private fun getResponse(){
        // The observer follows this sheet's view, so it ends when the sheet is dismissed.
        viewModel.response.observe(viewLifecycleOwner, { response ->
            when(response.code) {
                // -1 carries the loading state instead of a result
                -1 -> {
                    // For code -1 the payload must be a Boolean, or the cast throws
                    // ClassCastException.
                    val isLoadingState = response.response as Boolean
                    isLoading(isLoadingState)
                    // This runs after isLoading, so its background wins. With true, the background
                    // goes to button_white_round_primary and then to button_primary_inactive. With
                    // false, both calls set button_primary and enable the button.
                    setRenewButtonEnabled(!isLoadingState)
                }
                else -> {
                    // Error codes are forwarded too, and the sheet does not dismiss itself.
                    listener.onLoadCompleted(response)
                }
            }
        })
    }

    private fun setRenewButtonEnabled(enabled: Boolean) {
        if (enabled){
            binding.btnYes.apply {
                isEnabled = true
                setBackgroundResource(R.drawable.button_primary)
            }
        }else{
            binding.btnYes.apply {
                isEnabled = false
                setBackgroundResource(R.drawable.button_primary_inactive)

            }
        }
    }

    /**
     * The spinner uses setCompoundDrawables, which relies on the drawable's own bounds, so
     * setBounds must size it first, here as a square of distance_25dp.
     */
    private fun isLoading(state:Boolean){
        if (state){
            val scale: Float = resources.getDimension(R.dimen.distance_0_3)
            val size: Float = resources.getDimension(R.dimen.distance_25dp)
            val circle = Circle()
            circle.setBounds(0, 0, size.toInt(), size.toInt())
            circle.setScale(scale)
            circle.color = ContextCompat.getColor(requireContext(), R.color.colorWhite)
            circle.start()
            binding.btnYes.apply {
                isEnabled = false
                setBackgroundResource(R.drawable.button_white_round_primary)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                setCompoundDrawables(circle, null, null, null)
            }
        }else{
            binding.btnYes.apply {
                isEnabled = true
                setBackgroundResource(R.drawable.button_primary)
                // The idle text color comes from android.R.color.white, while the loading color
                // uses the app's colorWhite.
                setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                setCompoundDrawables(null, null, null, null)
            }
        }
    }

    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }
}
