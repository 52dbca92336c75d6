package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;
import com.zalvivio.bookreader.widgets.FBReaderView;

/**
 * A view binding for the layout resource com.zalvivio.bookreader:layout/fragment_reader.
 *
 * @see ViewBinding
 */
public final class FragmentReaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view com.zalvivio.bookreader:id/fragment_container; type: android.widget.FrameLayout
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * The view com.zalvivio.bookreader:id/frame; type: android.view.View
   */
  @NonNull
  public final View frame;

  /**
   * The view com.zalvivio.bookreader:id/main_view; type:
   * com.zalvivio.bookreader.widgets.FBReaderView
   */
  @NonNull
  public final FBReaderView mainView;

  private FragmentReaderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull View frame, @NonNull FBReaderView mainView) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.frame = frame;
    this.mainView = mainView;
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
  public static FragmentReaderBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static FragmentReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing false keeps the parent from adopting the view during inflation. Root still
    // contributes layout params when non-null.
    View view = inflater.inflate(R.layout.fragment_reader, root, false);
    if (attachToRoot) {
      // Throws a NullPointerException if attachToRoot is true and root is null.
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
  public static FragmentReaderBinding bind(View rootView) {
    int id;
    missingId: {
      // The root itself carries the fragment_container ID, so it is taken by cast instead of
      // lookup. fragmentContainer and rootView are the same object. A non-FrameLayout root throws
      // ClassCastException here, before any lookup.
      FrameLayout fragmentContainer = (FrameLayout) rootView;

      // From here id names the view being searched. The error path never reports
      // fragment_container, since that view is not looked up.
      id = R.id.frame;
      View frame = rootView.findViewById(id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.main_view;
      // A main_view that is not an FBReaderView throws ClassCastException on assignment.
      FBReaderView mainView = rootView.findViewById(id);
      if (mainView == null) {
        break missingId;
      }

      return new FragmentReaderBinding((FrameLayout) rootView, fragmentContainer, frame, mainView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
