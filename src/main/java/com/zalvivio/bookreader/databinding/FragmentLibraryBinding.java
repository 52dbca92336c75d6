package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

/**
 * A view binding for the layout resource com.zalvivio.bookreader:layout/fragment_library.
 *
 * @see ViewBinding
 */
public final class FragmentLibraryBinding implements ViewBinding {
  /**
   * Root of fragment_library. getRoot returns it, and bind requires the view it is given to be a
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The view com.zalvivio.bookreader:id/grid; type: androidx.recyclerview.widget.RecyclerView
   */
  @NonNull
  public final RecyclerView grid;

  /**
   * The included layout com.zalvivio.bookreader:id/library_header.
   */
  @NonNull
  public final LibraryHeaderBinding libraryHeader;

  private FragmentLibraryBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView grid,
      @NonNull LibraryHeaderBinding libraryHeader) {
    this.rootView = rootView;
    this.grid = grid;
    this.libraryHeader = libraryHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of this view binding.
   *
   * @param inflater used to inflate the view binding layout.
   * @return a new instance of the view binding.
   */
  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflating with attachToRoot false lets a non-null root supply layout params without adding
    // the view. The add happens below, so bind always receives the layout's own root rather than
    // the parent.
    View view = inflater.inflate(R.layout.fragment_library, root, false);
    if (attachToRoot) {
      // Passing attachToRoot true with a null root fails here with a NullPointerException.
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
  public static FragmentLibraryBinding bind(View rootView) {
    int id;
    // id always holds the last ID looked up. On break, the message names the first missing view in
    // lookup order.
    missingId: {
      View view;
      id = R.id.grid;
      RecyclerView grid = rootView.findViewById(id);
      if (grid == null) {
        break missingId;
      }

      id = R.id.library_header;
      view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }
      // The included header is bound by its own class. That call throws its own
      // NullPointerException naming whichever header view is missing.
      LibraryHeaderBinding libraryHeader = LibraryHeaderBinding.bind(view);

      // The cast throws ClassCastException if rootView is not a RelativeLayout.
      return new FragmentLibraryBinding((RelativeLayout) rootView, grid, libraryHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
