// Stand-in for the PickImage library (com.vansuita.pickimage), which the registry does not serve:
// only the members the app calls.
package com.vansuita.pickimage.bundle;

import com.vansuita.pickimage.enums.EPickType;

/** How the picker is offered: its sources, whether the system chooser is used, its titles. */
public class PickSetup {
    private EPickType[] pickTypes = {EPickType.GALLERY, EPickType.CAMERA};
    private boolean systemDialog;
    private String galleryChooserTitle = "";
    private String cameraChooserTitle = "";

    public PickSetup setPickTypes(EPickType... pickTypes) {
        this.pickTypes = pickTypes;
        return this;
    }

    public PickSetup setSystemDialog(boolean systemDialog) {
        this.systemDialog = systemDialog;
        return this;
    }

    public PickSetup setGalleryChooserTitle(String title) {
        galleryChooserTitle = title;
        return this;
    }

    public PickSetup setCameraChooserTitle(String title) {
        cameraChooserTitle = title;
        return this;
    }
}
