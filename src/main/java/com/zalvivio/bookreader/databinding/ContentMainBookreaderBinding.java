/*
 * Wraps the root RelativeLayout of the content_main_bookreader layout as a ViewBinding. inflate
 * builds the view tree and hands it to bind, which checks the view for null and casts it; the root
 * is the only view held, so getRoot and mainContent refer to the same object.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

@SuppressWarnings("all")
public final class ContentMainBookreaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mainContent;

  private ContentMainBookreaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainContent) {
    this.rootView = rootView;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBookreaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBookreaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so a parent only supplies layout
    // parameters; attaching happens next, and with attachToParent true a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.content_main_bookreader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBookreaderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the given view is not a RelativeLayout.
    RelativeLayout mainContent = (RelativeLayout) rootView;

    return new ContentMainBookreaderBinding((RelativeLayout) rootView, mainContent);
  }
}
