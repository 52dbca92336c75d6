/*
 * Wraps the views of the recent layout (a RelativeLayout root holding two LinearLayouts, an
 * FBReaderView and a TextView) and keeps each one in a final field for direct access. Callers
 * either inflate the layout, which passes the new root to bind, or hand an existing root straight
 * to bind. bind looks up each child by id and builds the holder only when all four exist;
 * otherwise it throws.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;
import com.zalvivio.bookreader.widgets.FBReaderView;

public final class RecentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout recentControls;

    @NonNull
    public final FBReaderView recentFbview;

    @NonNull
    public final TextView recentJson;

    @NonNull
    public final LinearLayout recentPages;

    private RecentBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout recentControls,
            @NonNull FBReaderView recentFbview, @NonNull TextView recentJson,
            @NonNull LinearLayout recentPages) {
        this.rootView = rootView;
        this.recentControls = recentControls;
        this.recentFbview = recentFbview;
        this.recentJson = recentJson;
        this.recentPages = recentPages;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation itself never attaches, because false is passed, and the parent only supplies
        // layout parameters; attaching happens separately through addView below, so an
        // attachToParent of true needs a non-null parent.
        View root = inflater.inflate(R.layout.recent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecentBinding bind(@NonNull View rootView) {
        // The id of the first view that could not be found is reported in the exception.
        int id;
        // Each lookup writes its id into id before the null check, so a break leaves id naming the
        // first missing view; if all four are found, the block returns and the throw below is
        // never reached.
        missingId: {
            id = R.id.recent_controls;
            LinearLayout recentControls = (LinearLayout) rootView.findViewById(id);
            if (recentControls == null) {
                break missingId;
            }

            id = R.id.recent_fbview;
            FBReaderView recentFbview = (FBReaderView) rootView.findViewById(id);
            if (recentFbview == null) {
                break missingId;
            }

            id = R.id.recent_json;
            TextView recentJson = (TextView) rootView.findViewById(id);
            if (recentJson == null) {
                break missingId;
            }

            id = R.id.recent_pages;
            LinearLayout recentPages = (LinearLayout) rootView.findViewById(id);
            if (recentPages == null) {
                break missingId;
            }

            // The cast requires the bound root to be a RelativeLayout; any other root type fails
            // here with a ClassCastException.
            return new RecentBinding((RelativeLayout) rootView, recentControls, recentFbview,
                    recentJson, recentPages);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
