// Stand-in for the PickImage library (com.vansuita.pickimage), which the registry does not serve:
// only the members the app calls.
package com.vansuita.pickimage.bean;

import android.net.Uri;

/** What the picker hands back: the picture's address, or the error that stopped the pick. */
public class PickResult {
    private final Uri uri;
    private final Exception error;

    public PickResult(Uri uri, Exception error) {
        this.uri = uri;
        this.error = error;
    }

    public Uri getUri() {
        return uri;
    }

    public Exception getError() {
        return error;
    }
}
