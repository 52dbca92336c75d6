/*
 * Holds typed references into the book_list_item layout: authors and title TextViews, a cover
 * ImageView and a ProgressBar under a LinearLayout root. Its fields and lookup sequence match
 * BookItemBinding; only the inflated layout differs. bind checks book_authors, book_cover,
 * book_progress and book_title in turn and stops at the first absent one.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

public final class BookListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bookAuthors;

  @NonNull
  public final ImageView bookCover;

  @NonNull
  public final ProgressBar bookProgress;

  @NonNull
  public final TextView bookTitle;

  private BookListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView bookAuthors,
      @NonNull ImageView bookCover, @NonNull ProgressBar bookProgress,
      @NonNull TextView bookTitle) {
    this.rootView = rootView;
    this.bookAuthors = bookAuthors;
    this.bookCover = bookCover;
    this.bookProgress = bookProgress;
    this.bookTitle = bookTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached. When attachToParent is true it is added with addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.book_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookListItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block acts as a single exit: every failed lookup jumps past the constructor to
    // the error path.
    missingId: {
      id = R.id.book_authors;
      TextView bookAuthors = rootView.findViewById(id);
      if (bookAuthors == null) {
        break missingId;
      }

      id = R.id.book_cover;
      ImageView bookCover = rootView.findViewById(id);
      if (bookCover == null) {
        break missingId;
      }

      id = R.id.book_progress;
      ProgressBar bookProgress = rootView.findViewById(id);
      if (bookProgress == null) {
        break missingId;
      }

      id = R.id.book_title;
      TextView bookTitle = rootView.findViewById(id);
      if (bookTitle == null) {
        break missingId;
      }

      return new BookListItemBinding((LinearLayout) rootView, bookAuthors, bookCover,
          bookProgress, bookTitle);
    }
    // Resolves the failing integer ID to its resource name for the exception message; for example,
    // a missing cover reports the book_cover entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
