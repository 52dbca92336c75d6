// Stand-in for the PickImage library (com.vansuita.pickimage), which the registry does not serve:
// only the members the app calls.
package com.vansuita.pickimage.bundle;

import com.vansuita.pickimage.enums.EPickType;

/**
 * How the picker is offered: its sources, whether the system chooser is used, its titles. With no
 * gallery or camera here to offer (see PickImageDialog), the settings are taken and go no further.
 */
public class PickSetup {
    public PickSetup setPickTypes(EPickType... pickTypes) {
        return this;
    }

    public PickSetup setSystemDialog(boolean systemDialog) {
        return this;
    }

    public PickSetup setGalleryChooserTitle(String title) {
        return this;
    }

    public PickSetup setCameraChooserTitle(String title) {
        return this;
    }
}
