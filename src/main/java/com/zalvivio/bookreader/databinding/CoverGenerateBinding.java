/*
 * Binds the cover_generate layout, whose root is a WallpaperLayout, to typed references for its
 * author and title TextViews. inflate builds the view tree and passes it to bind, which looks up
 * each child by id and either constructs the binding or throws naming the first id it could not
 * find.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;
import com.zalvivio.bookreader.widgets.WallpaperLayout;

@SuppressWarnings("all")
public final class CoverGenerateBinding implements ViewBinding {
  @NonNull
  private final WallpaperLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView title;

  private CoverGenerateBinding(@NonNull WallpaperLayout rootView, @NonNull TextView author,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.author = author;
    this.title = title;
  }

  @Override
  @NonNull
  public WallpaperLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverGenerateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoverGenerateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cover_generate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoverGenerateBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // A break out of this labeled block skips the return and lands on the throw below, with id
    // still holding the id that failed; for example, author found but title missing leaves id at
    // R.id.title.
    missingId: {
      id = R.id.author;
      TextView author = rootView.findViewById(id);
      if (author == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root that is not a WallpaperLayout
      // gives ClassCastException rather than the missing-view error.
      return new CoverGenerateBinding((WallpaperLayout) rootView, author, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
