/*
 * Shows a bottom sheet that cannot be dismissed by the back button or an outside tap, and collects
 * a password. A text-change subscription enables and restyles the Next button only once the input
 * reaches 8 characters. Next passes the text to onYes and Back calls onCancel, so dismissing the
 * sheet is left to the listener, which must be assigned before either tap. The subscription lives
 * in compositeDisposable and is cleared in onDestroy.
 */
package mam.reader.ilibrary.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.reclaimMemory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable

import mam.reader.ilibrary.databinding.DialogBottomSheetInputPasswordBinding
import mam.reader.ismspohuwato.R

@Suppress("unused")
class BottomSheetInputPassword : BottomSheetDialogFragment() {

    lateinit var listener: OnClickListener

    private val binding: DialogBottomSheetInputPasswordBinding by viewBinding(CreateMethod.INFLATE)

    private var compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false

        // RxBinding's textChanges emits the current text on subscribe, so the button state is
        // right from the start: 7 characters leave it disabled with the inactive background, and
        // the 8th enables it with the primary one.
        compositeDisposable.add(
            RxTextView.textChanges(binding.etPassword).map { it.toString() }.subscribe(
                { validity ->
                    binding.btnNext.isEnabled = validity.length >= 8
                    if (validity.length >= 8) {
                        binding.btnNext.setBackgroundResource(R.drawable.button_primary_round)
                    } else {
                        binding.btnNext.setBackgroundResource(R.drawable.button_inactive_round)
                    }
                },
                { }
            )
        )

        binding.btnNext.setOnClickListener {
            if (binding.etPassword.text?.isEmpty() == true) {
                binding.etPassword.error = getString(R.string.message_data_is_empty)
            } else {
                listener.onYes(binding.etPassword.text.toString())
            }
        }

        binding.btnBack.setOnClickListener {
            listener.onCancel()
        }

    }

    interface OnClickListener {
        fun onYes(password: String)
        fun onCancel()
    }

    override fun onDestroy() {
        // clear disposes the subscription but, unlike dispose, leaves the container usable for new
        // subscriptions.
        compositeDisposable.clear()
        reclaimMemory()
        super.onDestroy()
    }

}
