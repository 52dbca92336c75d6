/*
 * Wraps the bookreader_item_spinner_dark layout, whose root is a single TextView. bind does no
 * lookups; it casts the root and stores it as both rootView and text1.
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

public final class BookreaderItemSpinnerDarkBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private BookreaderItemSpinnerDarkBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookreaderItemSpinnerDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookreaderItemSpinnerDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bookreader_item_spinner_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookreaderItemSpinnerDarkBinding bind(@NonNull View rootView) {
    // Checked explicitly because no findViewById call would touch a null root, and casting null
    // does not throw.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView textView = (TextView) rootView;

    // text1 and getRoot() return the same TextView object, so setting text on either updates the
    // one view.
    return new BookreaderItemSpinnerDarkBinding((TextView) rootView, textView);
  }
}
