/*
 * Binds the fragment_highlight layout, a ConstraintLayout root, to its LottieAnimationView and
 * TreeRecyclerView children. inflate builds the tree and calls bind, which finds both children by
 * id and builds the binding, or throws a NullPointerException naming the first id that is absent.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.zalvivio.androidreaderlibrary.widgets.TreeRecyclerView;
import com.zalvivio.bookreader.R;

@SuppressWarnings("all")
public final class FragmentHighlightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView lavNoData;

  @NonNull
  public final TreeRecyclerView trvHighlight;

  private FragmentHighlightBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView lavNoData, @NonNull TreeRecyclerView trvHighlight) {
    this.rootView = rootView;
    this.lavNoData = lavNoData;
    this.trvHighlight = trvHighlight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHighlightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHighlightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is created detached and added to parent only when attachToParent is true, in which
    // case parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_highlight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHighlightBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // Checked in order, lav_no_data then trv_highlight, so when both are absent only lav_no_data
    // is reported.
    missingId: {
      id = R.id.lav_no_data;
      LottieAnimationView lavNoData = rootView.findViewById(id);
      if (lavNoData == null) {
        break missingId;
      }

      id = R.id.trv_highlight;
      TreeRecyclerView trvHighlight = rootView.findViewById(id);
      if (trvHighlight == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both children are found, so a wrong root
      // type gives ClassCastException here.
      return new FragmentHighlightBinding((ConstraintLayout) rootView, lavNoData, trvHighlight);
    }
    // getResourceName turns the numeric id left in id into its full resource name, which is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
