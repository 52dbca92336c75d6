package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

/**
 * A view binding for the layout resource com.zalvivio.bookreader:layout/layout_toolbar_light_bookreader.
 *
 * @see ViewBinding
 */
public final class LayoutToolbarLightBookreaderBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * The view com.zalvivio.bookreader:id/toolbar; type: androidx.appcompat.widget.Toolbar
   */
  @NonNull
  public final Toolbar toolbar;

  private LayoutToolbarLightBookreaderBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of this view binding.
   *
   * @param inflater used to inflate the view binding layout.
   * @return a new instance of the view binding.
   */
  @NonNull
  public static LayoutToolbarLightBookreaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of this view binding.
   *
   * @param inflater used to inflate the view binding layout.
   * @param root If non-null, this view will be the parent. Otherwise, simply
   *     inflate the layout's root so its properties are accessible.
   * @param attachToRoot {@code true} to attach the root with the <var>parent</var>.
   * @return a new instance of the view binding.
   */
  @NonNull
  public static LayoutToolbarLightBookreaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The view is created unattached, with root only supplying layout params. Any attach happens
    // in the next step.
    View view = inflater.inflate(R.layout.layout_toolbar_light_bookreader, root, false);
    if (attachToRoot) {
      // A null root with attachToRoot true throws a NullPointerException here.
      root.addView(view);
    }
    return bind(view);
  }

  /**
   * Binds the given <code>View</code> to an instance of this class.
   *
   * @param rootView a root view of a layout matching this binding.
   * @return an instance of the view binding for this <code>View</code>.
   * @throws NullPointerException if <code>rootView</code> is null.
   */
  @NonNull
  public static LayoutToolbarLightBookreaderBinding bind(@NonNull View rootView) {
    // Without this check a null rootView would pass the casts below, because casting null
    // succeeds. Nothing else here dereferences it, so the binding would hold nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout's root is the toolbar view itself, so toolbar and rootView are the same object. A
    // non-Toolbar root throws ClassCastException.
    Toolbar toolbar = (Toolbar) rootView;

    return new LayoutToolbarLightBookreaderBinding((Toolbar) rootView, toolbar);
  }
}
