package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.zalvivio.androidreaderlibrary.widgets.TreeRecyclerView;
import com.zalvivio.bookreader.R;

/**
 * A view binding for the layout resource com.zalvivio.bookreader:layout/fragment_pagebookmark.
 *
 * @see ViewBinding
 */
public final class FragmentPagebookmarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view com.zalvivio.bookreader:id/lav_no_data; type: com.airbnb.lottie.LottieAnimationView
   */
  @NonNull
  public final LottieAnimationView lavNoData;

  /**
   * The view com.zalvivio.bookreader:id/trv_bookmarks; type:
   * com.zalvivio.androidreaderlibrary.widgets.TreeRecyclerView
   */
  @NonNull
  public final TreeRecyclerView trvBookmarks;

  private FragmentPagebookmarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView lavNoData, @NonNull TreeRecyclerView trvBookmarks) {
    this.rootView = rootView;
    this.lavNoData = lavNoData;
    this.trvBookmarks = trvBookmarks;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of this view binding.
   *
   * @param inflater used to inflate the view binding layout.
   * @return a new instance of the view binding.
   */
  @NonNull
  public static FragmentPagebookmarkBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static FragmentPagebookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflation never attaches to root directly. A non-null root only shapes the layout params,
    // and attaching is done explicitly below.
    View view = inflater.inflate(R.layout.fragment_pagebookmark, root, false);
    if (attachToRoot) {
      // With attachToRoot true, root must be non-null, or this line throws a NullPointerException.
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
  public static FragmentPagebookmarkBinding bind(View rootView) {
    int id;
    // Lookups run in field order, lav_no_data then trv_bookmarks. id keeps the ID being searched,
    // so the thrown message names the first one absent.
    missingId: {
      id = R.id.lav_no_data;
      LottieAnimationView lavNoData = rootView.findViewById(id);
      if (lavNoData == null) {
        break missingId;
      }

      id = R.id.trv_bookmarks;
      // A view found with this ID must be a TreeRecyclerView, or the assignment throws
      // ClassCastException.
      TreeRecyclerView trvBookmarks = rootView.findViewById(id);
      if (trvBookmarks == null) {
        break missingId;
      }

      // Throws ClassCastException when rootView is not a ConstraintLayout.
      return new FragmentPagebookmarkBinding((ConstraintLayout) rootView, lavNoData, trvBookmarks);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
