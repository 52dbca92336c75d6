/*
 * Binds the views of the toc_bm_item layout, a LinearLayout root holding two ImageViews, two
 * TextMax widgets and two TextViews, and exposes each as a final field. The inflate overloads
 * build the layout and pass its root to bind. bind looks up all six children by id in a fixed
 * order and constructs the holder only if every one is present. Otherwise it throws a
 * NullPointerException that names the first missing id.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.androidreaderlibrary.widgets.TextMax;
import com.zalvivio.bookreader.R;

public final class TocBmItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView expand;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextMax lName;

    @NonNull
    public final TextMax lText;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView text;

    private TocBmItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView expand,
            @NonNull ImageView image, @NonNull TextMax lName, @NonNull TextMax lText,
            @NonNull TextView name, @NonNull TextView text) {
        this.rootView = rootView;
        this.expand = expand;
        this.image = image;
        this.lName = lName;
        this.lText = lText;
        this.name = name;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TocBmItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TocBmItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Because inflation uses false for attach and the root is added afterwards, an
        // attachToParent of true requires a non-null parent.
        View root = inflater.inflate(R.layout.toc_bm_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TocBmItemBinding bind(@NonNull View rootView) {
        // The id of the first view that could not be found is reported in the exception.
        int id;
        // Lookups run in the order expand, image, l_name, l_text, name, text; if both l_text and
        // name were absent, the exception would report l_text, because id is updated before each
        // null check and the first failure breaks out.
        missingId: {
            id = R.id.expand;
            ImageView expand = (ImageView) rootView.findViewById(id);
            if (expand == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = (ImageView) rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = R.id.l_name;
            TextMax lName = (TextMax) rootView.findViewById(id);
            if (lName == null) {
                break missingId;
            }

            id = R.id.l_text;
            TextMax lText = (TextMax) rootView.findViewById(id);
            if (lText == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = (TextView) rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            id = R.id.text;
            TextView text = (TextView) rootView.findViewById(id);
            if (text == null) {
                break missingId;
            }

            // Reached only when all six lookups succeeded; the root must be a LinearLayout or the
            // cast throws.
            return new TocBmItemBinding((LinearLayout) rootView, expand, image, lName, lText, name,
                    text);
        }
        // getResourceName turns the numeric id into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
