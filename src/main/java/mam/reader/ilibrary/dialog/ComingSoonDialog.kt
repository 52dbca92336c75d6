package mam.reader.ilibrary.dialog

import android.content.Context
import android.widget.Button

import mam.reader.ismspohuwato.R

/**
 * A dialog tells the user a feature is not ready yet, using the dialog_comingsoon layout, and its
 * close button hides it.
 */
class ComingSoonDialog(context: Context) : DialogBuilderCustom<ComingSoonDialog>(context) {

    override fun getLayout(): Int {
        return R.layout.dialog_comingsoon
    }

    private var btnClose: Button

    init {
        setCancelable(true)

        // The button is only looked up here, so nothing happens on tap until setCloseButtonClick
        // is called.
        btnClose = findView(R.id.btn_close)
    }

    /**
     * This attaches the close action and returns this, so the call can be chained with other
     * builder calls.
     */
    fun setCloseButtonClick(): ComingSoonDialog {
        btnClose.setOnClickListener {
            hide()
        }

        return this
    }
}
