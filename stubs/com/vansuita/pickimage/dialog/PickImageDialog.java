// Stand-in for the PickImage library (com.vansuita.pickimage), which the registry does not serve:
// only the members the app calls. There is no gallery or camera here: the picture "the user picks"
// is the file last handed to choose(); with none, the pick is cancelled and the cancel listener
// is told.
package com.vansuita.pickimage.dialog;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickCancel;
import com.vansuita.pickimage.listeners.IPickResult;
import java.io.File;

/**
 * The picker. Its result goes to the listener set with setOnPickResult, else to the activity it
 * was shown on when that is an IPickResult.
 */
public class PickImageDialog {
    private static File chosen;

    private IPickResult onPickResult;
    private IPickCancel onPickCancel;

    /** The file the next pick hands back (null: the next pick is cancelled). */
    public static void choose(File file) {
        chosen = file;
    }

    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog();
    }

    public PickImageDialog setOnPickResult(IPickResult onPickResult) {
        this.onPickResult = onPickResult;
        return this;
    }

    public PickImageDialog setOnPickCancel(IPickCancel onPickCancel) {
        this.onPickCancel = onPickCancel;
        return this;
    }

    public PickImageDialog show(FragmentActivity activity) {
        IPickResult target = onPickResult != null ? onPickResult
            : activity instanceof IPickResult ? (IPickResult) activity : null;
        File file = chosen;
        if (target != null && file != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onPickResult(new PickResult(Uri.fromFile(file), null)));
        } else if (file == null && onPickCancel != null) {
            new Handler(Looper.getMainLooper()).post(onPickCancel::onCancelClick);
        }
        return this;
    }
}
