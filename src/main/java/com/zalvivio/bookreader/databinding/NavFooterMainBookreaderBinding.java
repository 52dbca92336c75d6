package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

/**
 * A view binding for the layout resource com.zalvivio.bookreader:layout/nav_footer_main_bookreader.
 *
 * @see ViewBinding
 */
public final class NavFooterMainBookreaderBinding implements ViewBinding {
  /**
   * Root of nav_footer_main_bookreader. bind requires it to be a FrameLayout and to contain a
   * TextView with the nav_version ID.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view com.zalvivio.bookreader:id/nav_version; type: android.widget.TextView
   */
  @NonNull
  public final TextView navVersion;

  private NavFooterMainBookreaderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView navVersion) {
    this.rootView = rootView;
    this.navVersion = navVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of this view binding.
   *
   * @param inflater used to inflate the view binding layout.
   * @return a new instance of the view binding.
   */
  @NonNull
  public static NavFooterMainBookreaderBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static NavFooterMainBookreaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates without attaching. A non-null root contributes layout params only, and any attach
    // happens on the next lines.
    View view = inflater.inflate(R.layout.nav_footer_main_bookreader, root, false);
    if (attachToRoot) {
      // A null root with attachToRoot true makes this throw a NullPointerException.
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
  public static NavFooterMainBookreaderBinding bind(@NonNull View rootView) {
    int id;
    // With a single required view, a break always reports nav_version. A null rootView throws at
    // the lookup.
    missingId: {
      id = R.id.nav_version;
      // A nav_version view that is not a TextView throws ClassCastException on assignment.
      TextView navVersion = rootView.findViewById(id);
      if (navVersion == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new NavFooterMainBookreaderBinding((FrameLayout) rootView, navVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
