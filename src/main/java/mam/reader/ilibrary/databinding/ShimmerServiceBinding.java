/*
 * Wraps the shimmer_service layout, which holds two parallel sets of cover image, frame, title and
 * description views, in typed final references. The inflate overloads create the view tree and
 * pass it to bind. bind looks up all eight children in turn, aborts at the first missing one with
 * an exception naming it, and only then casts the root to ShimmerFrameLayout for the constructor.
 */
package mam.reader.ilibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import mam.reader.ismspohuwato.R;

public final class ShimmerServiceBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivCover2;

  /**
   * Found under R.id.rl1, while rl12 comes from R.id.rl1_2, because the field name drops the
   * underscore.
   */
  @NonNull
  public final FrameLayout rl1;

  @NonNull
  public final FrameLayout rl12;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvDesc2;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitle2;

  private ShimmerServiceBinding(@NonNull ShimmerFrameLayout rootView, @NonNull ImageView ivCover,
      @NonNull ImageView ivCover2, @NonNull FrameLayout rl1, @NonNull FrameLayout rl12,
      @NonNull TextView tvDesc, @NonNull TextView tvDesc2, @NonNull TextView tvTitle,
      @NonNull TextView tvTitle2) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.ivCover2 = ivCover2;
    this.rl1 = rl1;
    this.rl12 = rl12;
    this.tvDesc = tvDesc;
    this.tvDesc2 = tvDesc2;
    this.tvTitle = tvTitle;
    this.tvTitle2 = tvTitle2;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is not attached to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation. The explicit addView then requires a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.shimmer_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerServiceBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so breaking out of this block leaves it holding the id
    // of the view that was missing.
    missingId: {
      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_cover_2;
      ImageView ivCover2 = ViewBindings.findChildViewById(rootView, id);
      if (ivCover2 == null) {
        break missingId;
      }

      id = R.id.rl1;
      FrameLayout rl1 = ViewBindings.findChildViewById(rootView, id);
      if (rl1 == null) {
        break missingId;
      }

      id = R.id.rl1_2;
      FrameLayout rl12 = ViewBindings.findChildViewById(rootView, id);
      if (rl12 == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_desc_2;
      TextView tvDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc2 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_2;
      TextView tvTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle2 == null) {
        break missingId;
      }

      // The only place the root is cast. A root of another type throws ClassCastException here,
      // after all eight lookups have passed, instead of the missing-view error.
      return new ShimmerServiceBinding((ShimmerFrameLayout) rootView, ivCover, ivCover2, rl1, rl12,
          tvDesc, tvDesc2, tvTitle, tvTitle2);
    }
    // getResourceName reports the failed id by name, e.g. an id string ending in iv_cover_2 when
    // only the second cover is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
