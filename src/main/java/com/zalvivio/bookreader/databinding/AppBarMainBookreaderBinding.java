/*
 * Binds the app_bar_main_bookreader layout, which holds an AppBarLayout, a Toolbar, a SeekBar, the
 * TextViews tvBookTitle and tvCountingPage, two ConstraintLayouts and a nested content layout.
 * Whether created through inflate or given an existing view, the tree goes through bind. bind
 * checks eight IDs in sequence and fails on the first absent one. The main content child is
 * wrapped in a ContentMainBookreaderBinding, giving callers a second level of typed fields under
 * mainContent.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;
import com.google.android.material.appbar.AppBarLayout;

public final class AppBarMainBookreaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Holds a nested binding rather than a view, so the content's own children are reached through
   * this field's members.
   */
  @NonNull
  public final ContentMainBookreaderBinding mainContent;

  @NonNull
  public final SeekBar seekbarProgress;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvBookTitle;

  @NonNull
  public final TextView tvCountingPage;

  @NonNull
  public final ConstraintLayout vFooterToolbar;

  @NonNull
  public final ConstraintLayout vSecondToolbar;

  private AppBarMainBookreaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ContentMainBookreaderBinding mainContent,
      @NonNull SeekBar seekbarProgress, @NonNull Toolbar toolbar, @NonNull TextView tvBookTitle,
      @NonNull TextView tvCountingPage, @NonNull ConstraintLayout vFooterToolbar,
      @NonNull ConstraintLayout vSecondToolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.mainContent = mainContent;
    this.seekbarProgress = seekbarProgress;
    this.toolbar = toolbar;
    this.tvBookTitle = tvBookTitle;
    this.tvCountingPage = tvCountingPage;
    this.vFooterToolbar = vFooterToolbar;
    this.vSecondToolbar = vSecondToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarMainBookreaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarMainBookreaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, and the root is added to parent afterwards.
    // This requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.app_bar_main_bookreader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarMainBookreaderBinding bind(@NonNull View rootView) {
    int id;
    // The order of the checks below decides which ID is reported. If both toolbar and
    // tv_book_title are missing, id holds the toolbar ID when the break fires.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.main_content;
      View mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }
      // Binding the nested content happens in the middle of the sequence, so an exception it
      // throws stops the remaining six lookups.
      ContentMainBookreaderBinding binding_mainContent = ContentMainBookreaderBinding.bind(mainContent);

      id = R.id.seekbar_progress;
      SeekBar seekbarProgress = rootView.findViewById(id);
      if (seekbarProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_book_title;
      TextView tvBookTitle = rootView.findViewById(id);
      if (tvBookTitle == null) {
        break missingId;
      }

      id = R.id.tv_counting_page;
      TextView tvCountingPage = rootView.findViewById(id);
      if (tvCountingPage == null) {
        break missingId;
      }

      id = R.id.v_footer_toolbar;
      ConstraintLayout vFooterToolbar = rootView.findViewById(id);
      if (vFooterToolbar == null) {
        break missingId;
      }

      id = R.id.v_second_toolbar;
      ConstraintLayout vSecondToolbar = rootView.findViewById(id);
      if (vSecondToolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout with no type check. A root of another type fails
      // here, after all lookups have passed.
      return new AppBarMainBookreaderBinding((ConstraintLayout) rootView, appBarLayout,
          binding_mainContent, seekbarProgress, toolbar, tvBookTitle, tvCountingPage, vFooterToolbar,
          vSecondToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
