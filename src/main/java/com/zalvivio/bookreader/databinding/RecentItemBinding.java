/*
 * Holds the recent_item layout, whose root is itself a single TextView, so binding needs no child
 * lookups and getRoot returns that text view.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

public final class RecentItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private RecentItemBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static RecentItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecentItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false and then calling addView keeps attachment separate from inflation, so an
        // attachToParent of true requires a non-null parent.
        View root = inflater.inflate(R.layout.recent_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecentItemBinding bind(@NonNull View rootView) {
        // Unlike bindings that search for children, the only check here is on the root itself; a
        // root that is not a TextView fails at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new RecentItemBinding((TextView) rootView);
    }
}
