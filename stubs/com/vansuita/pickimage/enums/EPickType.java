// Stand-in for the PickImage library (com.vansuita.pickimage), which the registry does not serve:
// only the members the app calls.
package com.vansuita.pickimage.enums;

/** Where a picture may come from. */
public enum EPickType {
    GALLERY, CAMERA
}
