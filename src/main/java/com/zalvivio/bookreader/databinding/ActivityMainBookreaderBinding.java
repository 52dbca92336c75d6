/*
 * Wraps the activity_main_bookreader layout, whose root is a DrawerLayout with no other required
 * children. bind does no lookups; it casts the root and stores it twice, as rootView and as the
 * public drawerLayout.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

public final class ActivityMainBookreaderBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  private ActivityMainBookreaderBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBookreaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBookreaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main_bookreader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBookreaderBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds in Java, so without this a null root would be stored
    // silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is itself the drawer, so drawerLayout and getRoot() return the same object. A root
    // of another type throws ClassCastException.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    return new ActivityMainBookreaderBinding((DrawerLayout) rootView, drawerLayout);
  }
}
