package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.androidreaderlibrary.widgets.EqualLinearLayout;
import com.zalvivio.bookreader.R;

/**
 * A view binding for the layout resource com.zalvivio.bookreader:layout/library_header.
 *
 * @see ViewBinding
 */
public final class LibraryHeaderBinding implements ViewBinding {
  /**
   * Root is a LinearLayout. FragmentLibraryBinding binds this class against the view found by the
   * library_header ID, so that view must be this layout's root.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view com.zalvivio.bookreader:id/search_header_toolbar; type:
   * com.zalvivio.androidreaderlibrary.widgets.EqualLinearLayout
   */
  @NonNull
  public final EqualLinearLayout searchHeaderToolbar;

  /**
   * The view com.zalvivio.bookreader:id/search_header_toolbar_favs; type:
   * android.widget.FrameLayout
   */
  @NonNull
  public final FrameLayout searchHeaderToolbarFavs;

  /**
   * The view com.zalvivio.bookreader:id/search_header_toolbar_favs_name; type: android.widget.TextView
   */
  @NonNull
  public final TextView searchHeaderToolbarFavsName;

  /**
   * The view com.zalvivio.bookreader:id/search_header_toolbar_news; type: android.widget.ImageButton
   */
  @NonNull
  public final ImageButton searchHeaderToolbarNews;

  /**
   * The view com.zalvivio.bookreader:id/search_header_toolbar_parent; type: android.widget.LinearLayout
   */
  @NonNull
  public final LinearLayout searchHeaderToolbarParent;

  /**
   * The view com.zalvivio.bookreader:id/search_header_toolbar_search; type: android.widget.ImageButton
   */
  @NonNull
  public final ImageButton searchHeaderToolbarSearch;

  private LibraryHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull EqualLinearLayout searchHeaderToolbar,
      @NonNull FrameLayout searchHeaderToolbarFavs,
      @NonNull TextView searchHeaderToolbarFavsName, @NonNull ImageButton searchHeaderToolbarNews,
      @NonNull LinearLayout searchHeaderToolbarParent,
      @NonNull ImageButton searchHeaderToolbarSearch) {
    this.rootView = rootView;
    this.searchHeaderToolbar = searchHeaderToolbar;
    this.searchHeaderToolbarFavs = searchHeaderToolbarFavs;
    this.searchHeaderToolbarFavsName = searchHeaderToolbarFavsName;
    this.searchHeaderToolbarNews = searchHeaderToolbarNews;
    this.searchHeaderToolbarParent = searchHeaderToolbarParent;
    this.searchHeaderToolbarSearch = searchHeaderToolbarSearch;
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
  public static LibraryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static LibraryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates detached. A non-null root only supplies layout params, and the add is done
    // separately so bind gets the header root.
    View view = inflater.inflate(R.layout.library_header, root, false);
    if (attachToRoot) {
      // Throws a NullPointerException if attachToRoot is true but root is null.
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
  public static LibraryHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Six views are required and searched in this order. id always holds the ID of the current
    // search, so a break reports the first one missing. A later missing view is never reported
    // while an earlier one is also absent.
    missingId: {
      id = R.id.search_header_toolbar;
      // Assignment casts to EqualLinearLayout. A view with this ID of a different type throws
      // ClassCastException, not the missing-view exception.
      EqualLinearLayout searchHeaderToolbar = rootView.findViewById(id);
      if (searchHeaderToolbar == null) {
        break missingId;
      }

      id = R.id.search_header_toolbar_favs;
      FrameLayout searchHeaderToolbarFavs = rootView.findViewById(id);
      if (searchHeaderToolbarFavs == null) {
        break missingId;
      }

      id = R.id.search_header_toolbar_favs_name;
      TextView searchHeaderToolbarFavsName = rootView.findViewById(id);
      if (searchHeaderToolbarFavsName == null) {
        break missingId;
      }

      id = R.id.search_header_toolbar_news;
      ImageButton searchHeaderToolbarNews = rootView.findViewById(id);
      if (searchHeaderToolbarNews == null) {
        break missingId;
      }

      id = R.id.search_header_toolbar_parent;
      // search_header_toolbar_parent is searched like the others. No lookup here checks that it is
      // the root, so the root may be a different LinearLayout.
      LinearLayout searchHeaderToolbarParent = rootView.findViewById(id);
      if (searchHeaderToolbarParent == null) {
        break missingId;
      }

      id = R.id.search_header_toolbar_search;
      ImageButton searchHeaderToolbarSearch = rootView.findViewById(id);
      if (searchHeaderToolbarSearch == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or the cast throws ClassCastException.
      return new LibraryHeaderBinding((LinearLayout) rootView, searchHeaderToolbar,
          searchHeaderToolbarFavs, searchHeaderToolbarFavsName, searchHeaderToolbarNews,
          searchHeaderToolbarParent, searchHeaderToolbarSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
