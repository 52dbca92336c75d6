/*
 * Wraps the book_folder_item layout, a FrameLayout root with a single required TextView. bind
 * looks up that TextView and either constructs the holder or throws an exception naming the absent
 * ID.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

public final class BookFolderItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bookFolder;

  private BookFolderItemBinding(@NonNull FrameLayout rootView, @NonNull TextView bookFolder) {
    this.rootView = rootView;
    this.bookFolder = bookFolder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookFolderItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root has no container layout params and is not attached;
    // callers add it themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookFolderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_folder_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookFolderItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.book_folder;
      TextView bookFolder = rootView.findViewById(id);
      if (bookFolder == null) {
        break missingId;
      }

      // The unchecked cast requires the layout's root to be a FrameLayout; otherwise a
      // ClassCastException is thrown.
      return new BookFolderItemBinding((FrameLayout) rootView, bookFolder);
    }
    // getResourceName gives the full resource name instead of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
