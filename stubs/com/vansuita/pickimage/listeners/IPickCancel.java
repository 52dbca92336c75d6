// Stand-in for the PickImage library (com.vansuita.pickimage), which the registry does not serve:
// only the members the app calls.
package com.vansuita.pickimage.listeners;

/** Told when the picker closes with nothing picked. */
public interface IPickCancel {
    void onCancelClick();
}
