package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

/**
 * A view binding for the layout resource com.zalvivio.bookreader:layout/library_footer.
 *
 * @see ViewBinding
 */
public final class LibraryFooterBinding implements ViewBinding {
  /**
   * Root of library_footer, which is also the library_footer view. bind stores the same object in
   * libraryFooter.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view com.zalvivio.bookreader:id/library_footer; type: android.widget.FrameLayout
   */
  @NonNull
  public final FrameLayout libraryFooter;

  /**
   * The view com.zalvivio.bookreader:id/search_footer_buttons; type: android.widget.LinearLayout
   */
  @NonNull
  public final LinearLayout searchFooterButtons;

  /**
   * The view com.zalvivio.bookreader:id/search_footer_next; type: android.widget.Button
   */
  @NonNull
  public final Button searchFooterNext;

  /**
   * The view com.zalvivio.bookreader:id/search_footer_progress; type:
   * android.widget.ProgressBar
   */
  @NonNull
  public final ProgressBar searchFooterProgress;

  /**
   * The view com.zalvivio.bookreader:id/search_footer_stop; type: android.widget.ImageView
   */
  @NonNull
  public final ImageView searchFooterStop;

  private LibraryFooterBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout libraryFooter,
      @NonNull LinearLayout searchFooterButtons, @NonNull Button searchFooterNext,
      @NonNull ProgressBar searchFooterProgress, @NonNull ImageView searchFooterStop) {
    this.rootView = rootView;
    this.libraryFooter = libraryFooter;
    this.searchFooterButtons = searchFooterButtons;
    this.searchFooterNext = searchFooterNext;
    this.searchFooterProgress = searchFooterProgress;
    this.searchFooterStop = searchFooterStop;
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
  public static LibraryFooterBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static LibraryFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The layout is inflated without attaching. A non-null root still gives the view matching
    // layout params, and attaching is done below.
    View view = inflater.inflate(R.layout.library_footer, root, false);
    if (attachToRoot) {
      // Requires a non-null root whenever attachToRoot is true; otherwise a NullPointerException
      // is thrown.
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
  public static LibraryFooterBinding bind(View rootView) {
    int id;
    missingId: {
      // The root is itself the library_footer view, so no lookup is made and its ID never appears
      // in the error message. A non-FrameLayout root throws ClassCastException before any search.
      FrameLayout libraryFooter = (FrameLayout) rootView;

      // Four lookups follow in fixed order: buttons, next, progress, stop. id is updated before
      // each, so the exception names the first one not found.
      id = R.id.search_footer_buttons;
      LinearLayout searchFooterButtons = rootView.findViewById(id);
      if (searchFooterButtons == null) {
        break missingId;
      }

      id = R.id.search_footer_next;
      // Each assignment casts the found view to the field type. An ID reused on a view of another
      // type throws ClassCastException rather than the missing-view error.
      Button searchFooterNext = rootView.findViewById(id);
      if (searchFooterNext == null) {
        break missingId;
      }

      id = R.id.search_footer_progress;
      ProgressBar searchFooterProgress = rootView.findViewById(id);
      if (searchFooterProgress == null) {
        break missingId;
      }

      id = R.id.search_footer_stop;
      ImageView searchFooterStop = rootView.findViewById(id);
      if (searchFooterStop == null) {
        break missingId;
      }

      // libraryFooter and the first argument are the same FrameLayout instance.
      return new LibraryFooterBinding((FrameLayout) rootView, libraryFooter, searchFooterButtons,
          searchFooterNext, searchFooterProgress, searchFooterStop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
