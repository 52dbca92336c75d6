// Stand-in for the PickImage library (com.vansuita.pickimage), which the registry does not serve:
// only the members the app calls.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

/** Told of the picture picked. */
public interface IPickResult {
    void onPickResult(PickResult result);
}
