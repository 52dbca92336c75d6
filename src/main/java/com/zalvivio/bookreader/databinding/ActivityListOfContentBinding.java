/*
 * Binds the activity_list_of_content layout: an included toolbar, an app bar, a tab strip and a
 * ViewPager2. inflate creates the view tree without attaching it and passes it to bind. bind
 * resolves every child in a fixed order and stops at the first one that is absent. The included
 * toolbar is wrapped in its own LayoutToolbarLightBookreaderBinding, so callers reach its views
 * through incToolbar rather than directly.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.zalvivio.bookreader.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class ActivityListOfContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutToolbarLightBookreaderBinding incToolbar;

  @NonNull
  public final AppBarLayout listContentAppbar;

  @NonNull
  public final TabLayout tabListOfContent;

  @NonNull
  public final ViewPager2 viewPagerListOfContent;

  private ActivityListOfContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutToolbarLightBookreaderBinding incToolbar,
      @NonNull AppBarLayout listContentAppbar, @NonNull TabLayout tabListOfContent,
      @NonNull ViewPager2 viewPagerListOfContent) {
    this.rootView = rootView;
    this.incToolbar = incToolbar;
    this.listContentAppbar = listContentAppbar;
    this.tabListOfContent = tabListOfContent;
    this.viewPagerListOfContent = viewPagerListOfContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListOfContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListOfContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_list_of_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListOfContentBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a break jumps out it still holds the ID that
    // failed. With two views missing, only the first in this order is reported.
    missingId: {
      id = R.id.inc_toolbar;
      View incToolbar = rootView.findViewById(id);
      if (incToolbar == null) {
        break missingId;
      }
      // The include's root is handed to the nested binding before the remaining lookups. Any
      // exception it throws therefore surfaces ahead of a missing app bar, tab or pager.
      LayoutToolbarLightBookreaderBinding binding_incToolbar = LayoutToolbarLightBookreaderBinding.bind(incToolbar);

      id = R.id.list_content_appbar;
      AppBarLayout listContentAppbar = rootView.findViewById(id);
      if (listContentAppbar == null) {
        break missingId;
      }

      id = R.id.tab_list_of_content;
      TabLayout tabListOfContent = rootView.findViewById(id);
      if (tabListOfContent == null) {
        break missingId;
      }

      id = R.id.view_pager_list_of_content;
      ViewPager2 viewPagerListOfContent = rootView.findViewById(id);
      if (viewPagerListOfContent == null) {
        break missingId;
      }

      return new ActivityListOfContentBinding((ConstraintLayout) rootView, binding_incToolbar,
          listContentAppbar, tabListOfContent, viewPagerListOfContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
