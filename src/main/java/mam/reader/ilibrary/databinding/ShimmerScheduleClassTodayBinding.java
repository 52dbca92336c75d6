/*
 * Wraps the shimmer_schedule_class_today layout in typed references to its child views so callers
 * do no id lookups of their own. Either inflate overload builds the view tree and passes it to
 * bind. bind finds each required child by id, stops at the first one that is absent, and otherwise
 * hands every view to the private constructor. The root itself must be a ShimmerFrameLayout, so
 * getRoot and shimmerLayout return the same object.
 */
package mam.reader.ilibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import mam.reader.ismspohuwato.R;

public final class ShimmerScheduleClassTodayBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final CardView cardView5;

  /**
   * Not found by a child lookup: bind stores the root view here, so this is the same instance that
   * getRoot returns.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final TextView textView;

  /**
   * Bound from R.id.textView_2. The field name drops the underscore, and the same rule gives
   * tvLessonSchedule2 from tv_lesson_schedule_2.
   */
  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView tvLessonSchedule;

  @NonNull
  public final TextView tvLessonSchedule2;

  @NonNull
  public final TextView tvMoreCategory;

  @NonNull
  public final TextView tvTimeSchedule;

  @NonNull
  public final TextView tvTimeSchedule2;

  @NonNull
  public final TextView tvTitleCategory;

  /**
   * Private, so instances come only from bind, which has already checked every child reference
   * against null.
   */
  private ShimmerScheduleClassTodayBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull CardView cardView5, @NonNull ShimmerFrameLayout shimmerLayout,
      @NonNull TextView textView, @NonNull TextView textView2, @NonNull TextView tvLessonSchedule,
      @NonNull TextView tvLessonSchedule2, @NonNull TextView tvMoreCategory,
      @NonNull TextView tvTimeSchedule, @NonNull TextView tvTimeSchedule2,
      @NonNull TextView tvTitleCategory) {
    this.rootView = rootView;
    this.cardView5 = cardView5;
    this.shimmerLayout = shimmerLayout;
    this.textView = textView;
    this.textView2 = textView2;
    this.tvLessonSchedule = tvLessonSchedule;
    this.tvLessonSchedule2 = tvLessonSchedule2;
    this.tvMoreCategory = tvMoreCategory;
    this.tvTimeSchedule = tvTimeSchedule;
    this.tvTimeSchedule2 = tvTimeSchedule2;
    this.tvTitleCategory = tvTitleCategory;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerScheduleClassTodayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerScheduleClassTodayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent so its layout parameters apply, but never attaches here; addView
    // below does that, so attachToParent true with a null parent fails with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.shimmer_schedule_class_today, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerScheduleClassTodayBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so a break leaves id naming the first required view
    // not found. The checks run in the order written: if cardView5 and textView are both absent,
    // only cardView5 is reported.
    missingId: {
      id = R.id.cardView5;
      CardView cardView5 = ViewBindings.findChildViewById(rootView, id);
      if (cardView5 == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root that is not a ShimmerFrameLayout throws
      // ClassCastException here, but only after the cardView5 check has passed.
      ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) rootView;

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView_2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tv_lesson_schedule;
      TextView tvLessonSchedule = ViewBindings.findChildViewById(rootView, id);
      if (tvLessonSchedule == null) {
        break missingId;
      }

      id = R.id.tv_lesson_schedule_2;
      TextView tvLessonSchedule2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLessonSchedule2 == null) {
        break missingId;
      }

      id = R.id.tv_more_category;
      TextView tvMoreCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreCategory == null) {
        break missingId;
      }

      id = R.id.tv_time_schedule;
      TextView tvTimeSchedule = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeSchedule == null) {
        break missingId;
      }

      id = R.id.tv_time_schedule_2;
      TextView tvTimeSchedule2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeSchedule2 == null) {
        break missingId;
      }

      id = R.id.tv_title_category;
      TextView tvTitleCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCategory == null) {
        break missingId;
      }

      return new ShimmerScheduleClassTodayBinding((ShimmerFrameLayout) rootView, cardView5,
          shimmerLayout, textView, textView2, tvLessonSchedule, tvLessonSchedule2, tvMoreCategory,
          tvTimeSchedule, tvTimeSchedule2, tvTitleCategory);
    }
    // Turns the numeric id left by the failed lookup into its resource name, so the message names
    // the view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
