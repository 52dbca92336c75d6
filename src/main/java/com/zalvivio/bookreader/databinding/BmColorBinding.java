/*
 * Holds the two ImageViews of the bm_color layout, checkbox and color, under a FrameLayout root.
 * The inflate overloads build the tree and pass it to bind, which resolves checkbox first and
 * color second.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

public final class BmColorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView checkbox;

  @NonNull
  public final ImageView color;

  private BmColorBinding(@NonNull FrameLayout rootView, @NonNull ImageView checkbox,
      @NonNull ImageView color) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.color = color;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BmColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BmColorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false is passed here regardless of attachToParent, so the inflater only borrows parent's
    // layout params. The explicit addView below performs the attach.
    View root = inflater.inflate(R.layout.bm_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BmColorBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this block skips the constructor and lands at the error path, with id set to
    // the view that was not found.
    missingId: {
      id = R.id.checkbox;
      ImageView checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.color;
      ImageView color = rootView.findViewById(id);
      if (color == null) {
        break missingId;
      }

      return new BmColorBinding((FrameLayout) rootView, checkbox, color);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
