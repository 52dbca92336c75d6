/*
 * Holds the bookreader_item_spinner_white layout, which consists of one TextView acting as both
 * root and text1. Both inflate overloads route through bind, which only validates and casts.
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

public final class BookreaderItemSpinnerWhiteBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private BookreaderItemSpinnerWhiteBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookreaderItemSpinnerWhiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookreaderItemSpinnerWhiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bookreader_item_spinner_white, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookreaderItemSpinnerWhiteBinding bind(@NonNull View rootView) {
    // Without this guard, a null root would pass the cast and be stored, since there is no child
    // lookup to fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than TextView throws ClassCastException here.
    TextView textView = (TextView) rootView;

    // The same object goes in twice, so text1 is just a typed alias of the root.
    return new BookreaderItemSpinnerWhiteBinding((TextView) rootView, textView);
  }
}
