package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.androidreaderlibrary.widgets.AdaptiveImageView;
import com.zalvivio.bookreader.R;

/**
 * A view binding for the layout resource com.zalvivio.bookreader:layout/nav_header_main_bookreader.
 *
 * @see ViewBinding
 */
public final class NavHeaderMainBookreaderBinding implements ViewBinding {
  /**
   * Root of nav_header_main_bookreader, a LinearLayout. Its nav_version ID is also used by the
   * footer layout, and each binding searches only within its own root.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view com.zalvivio.bookreader:id/imageView; type:
   * com.zalvivio.androidreaderlibrary.widgets.AdaptiveImageView
   */
  @NonNull
  public final AdaptiveImageView imageView;

  /**
   * The view com.zalvivio.bookreader:id/nav_version; type: android.widget.TextView
   */
  @NonNull
  public final TextView navVersion;

  private NavHeaderMainBookreaderBinding(@NonNull LinearLayout rootView,
      @NonNull AdaptiveImageView imageView, @NonNull TextView navVersion) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.navVersion = navVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of this view binding.
   *
   * @param inflater used to inflate the view binding layout.
   * @return a new instance of the view binding.
   */
  @NonNull
  public static NavHeaderMainBookreaderBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static NavHeaderMainBookreaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates detached so bind receives the layout root. A non-null root is consulted only for
    // layout params.
    View view = inflater.inflate(R.layout.nav_header_main_bookreader, root, false);
    if (attachToRoot) {
      // attachToRoot true requires a non-null root; null throws a NullPointerException here.
      root.addView(view);
    }
    return bind(view);
  }

  /**
   * Binds the given <code>View</code> to an instance of this class.
   *
   * @param rootView a root view of a layout matching this binding.
   * @return an instance of the view binding for this <code>View</code>.
   * @throws NullPointerException if <code>rootView</code> is null or a required view is missing.
   */
  @NonNull
  public static NavHeaderMainBookreaderBinding bind(@NonNull View rootView) {
    int id;
    // imageView is searched before navVersion. id tracks the current search, so the message names
    // the first absent one.
    missingId: {
      id = R.id.imageView;
      // The found view is cast to AdaptiveImageView. A different type under this ID throws
      // ClassCastException.
      AdaptiveImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.nav_version;
      TextView navVersion = rootView.findViewById(id);
      if (navVersion == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or the cast throws ClassCastException.
      return new NavHeaderMainBookreaderBinding((LinearLayout) rootView, imageView, navVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
