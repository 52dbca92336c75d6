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
 * A view binding for the layout resource com.zalvivio.bookreader:layout/fragment_list_of_content.
 *
 * @see ViewBinding
 */
public final class FragmentListOfContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view com.zalvivio.bookreader:id/lav_no_data; type: com.airbnb.lottie.LottieAnimationView
   */
  @NonNull
  public final LottieAnimationView lavNoData;

  /**
   * The view com.zalvivio.bookreader:id/trv_toc; type: com.zalvivio.androidreaderlibrary.widgets.TreeRecyclerView
   */
  @NonNull
  public final TreeRecyclerView trvToc;

  private FragmentListOfContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView lavNoData, @NonNull TreeRecyclerView trvToc) {
    this.rootView = rootView;
    this.lavNoData = lavNoData;
    this.trvToc = trvToc;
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
  public static FragmentListOfContentBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static FragmentListOfContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The root is used only for layout params here. The view is added separately so the returned
    // binding wraps the inflated layout root, not the parent.
    View view = inflater.inflate(R.layout.fragment_list_of_content, root, false);
    if (attachToRoot) {
      // attachToRoot true with a null root throws a NullPointerException at this call.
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
  public static FragmentListOfContentBinding bind(View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. A break therefore reports the ID that was
    // not found, checking lav_no_data before trv_toc.
    missingId: {
      id = R.id.lav_no_data;
      // Assignment casts the found view to LottieAnimationView. A view with this ID of another
      // type fails with ClassCastException.
      LottieAnimationView lavNoData = rootView.findViewById(id);
      if (lavNoData == null) {
        break missingId;
      }

      id = R.id.trv_toc;
      TreeRecyclerView trvToc = rootView.findViewById(id);
      if (trvToc == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentListOfContentBinding((ConstraintLayout) rootView, lavNoData, trvToc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
