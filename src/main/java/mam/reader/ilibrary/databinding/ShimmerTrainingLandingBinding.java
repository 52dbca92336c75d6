/*
 * Wraps the shimmer_training_landing layout, with a card, two cover images, two ll_free rows, two
 * frames and three kinds of title text, in typed final references. The inflate overloads build the
 * tree and delegate to bind. bind resolves each child in a fixed order and throws on the first one
 * it cannot find. It also casts the root to ShimmerFrameLayout, which then serves as both getRoot
 * and shimmerLayout.
 */
package mam.reader.ilibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import mam.reader.ismspohuwato.R;

public final class ShimmerTrainingLandingBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final CardView cardView6;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivCover2;

  /**
   * Bound from R.id.ll_free, and llFree2 from R.id.ll_free_2. The field name drops the underscore
   * before the digit.
   */
  @NonNull
  public final LinearLayout llFree;

  @NonNull
  public final LinearLayout llFree2;

  @NonNull
  public final FrameLayout rl1;

  @NonNull
  public final FrameLayout rl12;

  /**
   * Set from the cast root, not from a child search, so it is always the same instance getRoot
   * returns.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final TextView tvMoreCategory;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitle2;

  @NonNull
  public final TextView tvTitleCategory;

  /**
   * Private, so instances are made only by bind after every reference has been checked for null.
   * The root arrives twice, as rootView and shimmerLayout.
   */
  private ShimmerTrainingLandingBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull CardView cardView6, @NonNull ImageView ivCover, @NonNull ImageView ivCover2,
      @NonNull LinearLayout llFree, @NonNull LinearLayout llFree2, @NonNull FrameLayout rl1,
      @NonNull FrameLayout rl12, @NonNull ShimmerFrameLayout shimmerLayout,
      @NonNull TextView tvMoreCategory, @NonNull TextView tvTitle, @NonNull TextView tvTitle2,
      @NonNull TextView tvTitleCategory) {
    this.rootView = rootView;
    this.cardView6 = cardView6;
    this.ivCover = ivCover;
    this.ivCover2 = ivCover2;
    this.llFree = llFree;
    this.llFree2 = llFree2;
    this.rl1 = rl1;
    this.rl12 = rl12;
    this.shimmerLayout = shimmerLayout;
    this.tvMoreCategory = tvMoreCategory;
    this.tvTitle = tvTitle;
    this.tvTitle2 = tvTitle2;
    this.tvTitleCategory = tvTitleCategory;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerTrainingLandingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with a null parent and no attachment. The result's root starts detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerTrainingLandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always happens with attachToParent false. The optional addView that follows needs
    // a non-null parent when the flag is true, or it throws NullPointerException.
    View root = inflater.inflate(R.layout.shimmer_training_landing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerTrainingLandingBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break out of this block leaves the id of the first
    // missing view for the error message below.
    missingId: {
      id = R.id.cardView6;
      CardView cardView6 = ViewBindings.findChildViewById(rootView, id);
      if (cardView6 == null) {
        break missingId;
      }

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

      id = R.id.ll_free;
      LinearLayout llFree = ViewBindings.findChildViewById(rootView, id);
      if (llFree == null) {
        break missingId;
      }

      id = R.id.ll_free_2;
      LinearLayout llFree2 = ViewBindings.findChildViewById(rootView, id);
      if (llFree2 == null) {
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

      // The root is cast, not looked up. This runs after the rl12 check, so a missing cardView6 is
      // reported before any wrong root type would raise ClassCastException.
      ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) rootView;

      id = R.id.tv_more_category;
      TextView tvMoreCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreCategory == null) {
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

      id = R.id.tv_title_category;
      TextView tvTitleCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCategory == null) {
        break missingId;
      }

      // Reached only when all eleven child lookups succeeded. The arguments follow the
      // constructor's order, which groups views of the same type, so a swap would still compile.
      return new ShimmerTrainingLandingBinding((ShimmerFrameLayout) rootView, cardView6, ivCover,
          ivCover2, llFree, llFree2, rl1, rl12, shimmerLayout, tvMoreCategory, tvTitle, tvTitle2,
          tvTitleCategory);
    }
    // The message names the view by resource name rather than by its integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
