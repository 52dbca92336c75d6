/*
 * Binds the dialog_config layout to typed references for its spinners, image buttons, image views,
 * a seek bar, text views and grouping layouts. inflate creates the tree and passes it to bind,
 * which casts the root, looks up 33 children by id in a fixed sequence and, only if every one is
 * found, passes them all to the private constructor. The first absent id stops the sequence and is
 * reported by resource name in a NullPointerException, so a returned binding never holds a null
 * field.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

/**
 * Instances exist only through bind because the constructor is private, and every field is final,
 * so the references are fixed for the binding's lifetime.
 */
@SuppressWarnings("all")
public final class DialogConfigBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; it is the same object as container, since bind
   * passes the one cast root view for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the root itself, not a child, so changes made through container and through getRoot
   * affect the same view.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final Spinner spinnerReadMode;

  /**
   * Typed as plain View, so callers need a cast to use any subclass methods; the binding only
   * guarantees that a view with this id exists.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  /**
   * A RelativeLayout child found by its own id, distinct from the root, unlike container.
   */
  @NonNull
  public final RelativeLayout viewConfigCustomBrighness;

  @NonNull
  public final ImageButton viewConfigCustomIbFontBig;

  @NonNull
  public final ImageButton viewConfigCustomIbFontSmall;

  @NonNull
  public final ImageButton viewConfigCustomIbKerningBig;

  @NonNull
  public final ImageButton viewConfigCustomIbKerningTight;

  /**
   * The Black, Night, Sephia and White image views each have a matching Active field looked up
   * under its own id; bind requires both members of each pair.
   */
  @NonNull
  public final ImageView viewConfigCustomIvBlack;

  @NonNull
  public final ImageView viewConfigCustomIvBlackActive;

  @NonNull
  public final ImageView viewConfigCustomIvBrightnessHigh;

  @NonNull
  public final ImageView viewConfigCustomIvBrightnessLow;

  @NonNull
  public final ImageView viewConfigCustomIvNight;

  @NonNull
  public final ImageView viewConfigCustomIvNightActive;

  @NonNull
  public final ImageView viewConfigCustomIvSephia;

  @NonNull
  public final ImageView viewConfigCustomIvSephiaActive;

  @NonNull
  public final ImageView viewConfigCustomIvWhite;

  @NonNull
  public final ImageView viewConfigCustomIvWhiteActive;

  /**
   * Ln1 to Ln4 are four separate lookups; a layout missing any one of them fails bind even if the
   * others are present.
   */
  @NonNull
  public final LinearLayout viewConfigCustomLn1;

  @NonNull
  public final LinearLayout viewConfigCustomLn2;

  @NonNull
  public final LinearLayout viewConfigCustomLn3;

  @NonNull
  public final LinearLayout viewConfigCustomLn4;

  /**
   * Only the SeekBar reference is held; its range and progress come from the layout or from
   * callers, not from this class.
   */
  @NonNull
  public final SeekBar viewConfigCustomSeekbarBrightness;

  @NonNull
  public final Spinner viewConfigCustomSpFonts;

  @NonNull
  public final Spinner viewConfigCustomSpalignment;

  @NonNull
  public final RelativeLayout viewConfigCustomTextFormating;

  @NonNull
  public final TextView viewConfigCustomTvFontSize;

  @NonNull
  public final TextView viewConfigCustomTvLabelAlignment;

  @NonNull
  public final TextView viewConfigCustomTvLabelFont;

  @NonNull
  public final TextView viewConfigCustomTvReadModeTitle;

  @NonNull
  public final TextView viewConfigTvKerning;

  /**
   * Parameters are positional and repeat types in long runs, such as ten ImageViews and five
   * TextViews, so the argument order in bind must match this list exactly or fields would receive
   * the wrong views with no error.
   */
  private DialogConfigBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
      @NonNull Spinner spinnerReadMode, @NonNull View view1, @NonNull View view2,
      @NonNull View view3, @NonNull View view4,
      @NonNull RelativeLayout viewConfigCustomBrighness,
      @NonNull ImageButton viewConfigCustomIbFontBig,
      @NonNull ImageButton viewConfigCustomIbFontSmall,
      @NonNull ImageButton viewConfigCustomIbKerningBig,
      @NonNull ImageButton viewConfigCustomIbKerningTight,
      @NonNull ImageView viewConfigCustomIvBlack,
      @NonNull ImageView viewConfigCustomIvBlackActive,
      @NonNull ImageView viewConfigCustomIvBrightnessHigh,
      @NonNull ImageView viewConfigCustomIvBrightnessLow,
      @NonNull ImageView viewConfigCustomIvNight,
      @NonNull ImageView viewConfigCustomIvNightActive,
      @NonNull ImageView viewConfigCustomIvSephia,
      @NonNull ImageView viewConfigCustomIvSephiaActive,
      @NonNull ImageView viewConfigCustomIvWhite,
      @NonNull ImageView viewConfigCustomIvWhiteActive, @NonNull LinearLayout viewConfigCustomLn1,
      @NonNull LinearLayout viewConfigCustomLn2, @NonNull LinearLayout viewConfigCustomLn3,
      @NonNull LinearLayout viewConfigCustomLn4,
      @NonNull SeekBar viewConfigCustomSeekbarBrightness, @NonNull Spinner viewConfigCustomSpFonts,
      @NonNull Spinner viewConfigCustomSpalignment,
      @NonNull RelativeLayout viewConfigCustomTextFormating,
      @NonNull TextView viewConfigCustomTvFontSize,
      @NonNull TextView viewConfigCustomTvLabelAlignment,
      @NonNull TextView viewConfigCustomTvLabelFont,
      @NonNull TextView viewConfigCustomTvReadModeTitle, @NonNull TextView viewConfigTvKerning) {
    // Assignments only store references; no view is inspected or changed during construction.
    this.rootView = rootView;
    this.container = container;
    this.spinnerReadMode = spinnerReadMode;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.viewConfigCustomBrighness = viewConfigCustomBrighness;
    this.viewConfigCustomIbFontBig = viewConfigCustomIbFontBig;
    this.viewConfigCustomIbFontSmall = viewConfigCustomIbFontSmall;
    this.viewConfigCustomIbKerningBig = viewConfigCustomIbKerningBig;
    this.viewConfigCustomIbKerningTight = viewConfigCustomIbKerningTight;
    this.viewConfigCustomIvBlack = viewConfigCustomIvBlack;
    this.viewConfigCustomIvBlackActive = viewConfigCustomIvBlackActive;
    this.viewConfigCustomIvBrightnessHigh = viewConfigCustomIvBrightnessHigh;
    this.viewConfigCustomIvBrightnessLow = viewConfigCustomIvBrightnessLow;
    this.viewConfigCustomIvNight = viewConfigCustomIvNight;
    this.viewConfigCustomIvNightActive = viewConfigCustomIvNightActive;
    this.viewConfigCustomIvSephia = viewConfigCustomIvSephia;
    this.viewConfigCustomIvSephiaActive = viewConfigCustomIvSephiaActive;
    this.viewConfigCustomIvWhite = viewConfigCustomIvWhite;
    this.viewConfigCustomIvWhiteActive = viewConfigCustomIvWhiteActive;
    this.viewConfigCustomLn1 = viewConfigCustomLn1;
    this.viewConfigCustomLn2 = viewConfigCustomLn2;
    this.viewConfigCustomLn3 = viewConfigCustomLn3;
    this.viewConfigCustomLn4 = viewConfigCustomLn4;
    this.viewConfigCustomSeekbarBrightness = viewConfigCustomSeekbarBrightness;
    this.viewConfigCustomSpFonts = viewConfigCustomSpFonts;
    this.viewConfigCustomSpalignment = viewConfigCustomSpalignment;
    this.viewConfigCustomTextFormating = viewConfigCustomTextFormating;
    this.viewConfigCustomTvFontSize = viewConfigCustomTvFontSize;
    this.viewConfigCustomTvLabelAlignment = viewConfigCustomTvLabelAlignment;
    this.viewConfigCustomTvLabelFont = viewConfigCustomTvLabelFont;
    this.viewConfigCustomTvReadModeTitle = viewConfigCustomTvReadModeTitle;
    this.viewConfigTvKerning = viewConfigTvKerning;
  }

  /**
   * Returns RelativeLayout rather than plain View, narrowing the ViewBinding return type so
   * callers can use RelativeLayout methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root is inflated without parent layout parameters and is
   * never attached.
   */
  @NonNull
  public static DialogConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while a non-null parent still supplies
    // layout parameters for the root; attachment happens in the next step only on request.
    View root = inflater.inflate(R.layout.dialog_config, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is applied to the new root, so the same missing-view checks apply whether the caller
    // inflates here or binds an existing view.
    return bind(root);
  }

  /**
   * findViewById searches the root and its descendants, so each id may sit at any depth, but the
   * root itself must be a RelativeLayout.
   */
  @NonNull
  public static DialogConfigBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // Every break below jumps to the code after this block, with id left at the value set just
    // before the failed lookup.
    missingId: {
      // The root is cast before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException before any missing id could be reported.
      RelativeLayout container = (RelativeLayout) rootView;

      // Worked case: if spinner_read_mode is absent, id is R.id.spinner_read_mode when the break
      // fires and the message names that entry; none of the later 32 lookups run.
      id = R.id.spinner_read_mode;
      Spinner spinnerReadMode = rootView.findViewById(id);
      if (spinnerReadMode == null) {
        break missingId;
      }

      // view1 through view4 are only checked for presence; being plain View, a view of any type
      // with these ids passes.
      id = R.id.view1;
      View view1 = rootView.findViewById(id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = rootView.findViewById(id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = rootView.findViewById(id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = rootView.findViewById(id);
      if (view4 == null) {
        break missingId;
      }

      // The RelativeLayout type is inferred for findViewById here, so a view with this id of
      // another class throws ClassCastException at this assignment instead of reaching the null
      // check.
      id = R.id.view_config_custom_brighness;
      RelativeLayout viewConfigCustomBrighness = rootView.findViewById(id);
      if (viewConfigCustomBrighness == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ibFontBig;
      ImageButton viewConfigCustomIbFontBig = rootView.findViewById(id);
      if (viewConfigCustomIbFontBig == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ibFontSmall;
      ImageButton viewConfigCustomIbFontSmall = rootView.findViewById(id);
      if (viewConfigCustomIbFontSmall == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ibKerningBig;
      ImageButton viewConfigCustomIbKerningBig = rootView.findViewById(id);
      if (viewConfigCustomIbKerningBig == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ibKerningTight;
      ImageButton viewConfigCustomIbKerningTight = rootView.findViewById(id);
      if (viewConfigCustomIbKerningTight == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ivBlack;
      ImageView viewConfigCustomIvBlack = rootView.findViewById(id);
      if (viewConfigCustomIvBlack == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ivBlackActive;
      ImageView viewConfigCustomIvBlackActive = rootView.findViewById(id);
      if (viewConfigCustomIvBlackActive == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ivBrightnessHigh;
      ImageView viewConfigCustomIvBrightnessHigh = rootView.findViewById(id);
      if (viewConfigCustomIvBrightnessHigh == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ivBrightnessLow;
      ImageView viewConfigCustomIvBrightnessLow = rootView.findViewById(id);
      if (viewConfigCustomIvBrightnessLow == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ivNight;
      ImageView viewConfigCustomIvNight = rootView.findViewById(id);
      if (viewConfigCustomIvNight == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ivNightActive;
      ImageView viewConfigCustomIvNightActive = rootView.findViewById(id);
      if (viewConfigCustomIvNightActive == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ivSephia;
      ImageView viewConfigCustomIvSephia = rootView.findViewById(id);
      if (viewConfigCustomIvSephia == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ivSephiaActive;
      ImageView viewConfigCustomIvSephiaActive = rootView.findViewById(id);
      if (viewConfigCustomIvSephiaActive == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ivWhite;
      ImageView viewConfigCustomIvWhite = rootView.findViewById(id);
      if (viewConfigCustomIvWhite == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ivWhiteActive;
      ImageView viewConfigCustomIvWhiteActive = rootView.findViewById(id);
      if (viewConfigCustomIvWhiteActive == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ln1;
      LinearLayout viewConfigCustomLn1 = rootView.findViewById(id);
      if (viewConfigCustomLn1 == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ln2;
      LinearLayout viewConfigCustomLn2 = rootView.findViewById(id);
      if (viewConfigCustomLn2 == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ln3;
      LinearLayout viewConfigCustomLn3 = rootView.findViewById(id);
      if (viewConfigCustomLn3 == null) {
        break missingId;
      }

      id = R.id.view_config_custom_ln4;
      LinearLayout viewConfigCustomLn4 = rootView.findViewById(id);
      if (viewConfigCustomLn4 == null) {
        break missingId;
      }

      // If this id is missing, id holds R.id.view_config_custom_seekbar_brightness and all 24
      // earlier lookups have already succeeded.
      id = R.id.view_config_custom_seekbar_brightness;
      SeekBar viewConfigCustomSeekbarBrightness = rootView.findViewById(id);
      if (viewConfigCustomSeekbarBrightness == null) {
        break missingId;
      }

      id = R.id.view_config_custom_spFonts;
      Spinner viewConfigCustomSpFonts = rootView.findViewById(id);
      if (viewConfigCustomSpFonts == null) {
        break missingId;
      }

      // The two spinners are looked up by separate ids, spFonts first, so when both are absent the
      // message names view_config_custom_spFonts.
      id = R.id.view_config_custom_spalignment;
      Spinner viewConfigCustomSpalignment = rootView.findViewById(id);
      if (viewConfigCustomSpalignment == null) {
        break missingId;
      }

      id = R.id.view_config_custom_textFormating;
      RelativeLayout viewConfigCustomTextFormating = rootView.findViewById(id);
      if (viewConfigCustomTextFormating == null) {
        break missingId;
      }

      id = R.id.view_config_custom_tvFontSize;
      TextView viewConfigCustomTvFontSize = rootView.findViewById(id);
      if (viewConfigCustomTvFontSize == null) {
        break missingId;
      }

      id = R.id.view_config_custom_tvLabelAlignment;
      TextView viewConfigCustomTvLabelAlignment = rootView.findViewById(id);
      if (viewConfigCustomTvLabelAlignment == null) {
        break missingId;
      }

      id = R.id.view_config_custom_tvLabelFont;
      TextView viewConfigCustomTvLabelFont = rootView.findViewById(id);
      if (viewConfigCustomTvLabelFont == null) {
        break missingId;
      }

      id = R.id.view_config_custom_tv_read_mode_title;
      TextView viewConfigCustomTvReadModeTitle = rootView.findViewById(id);
      if (viewConfigCustomTvReadModeTitle == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor call below means all 33 ids resolved.
      id = R.id.view_config_tvKerning;
      TextView viewConfigTvKerning = rootView.findViewById(id);
      if (viewConfigTvKerning == null) {
        break missingId;
      }

      // The cast root is passed as rootView, and container is the same object again; the remaining
      // arguments follow the constructor's parameter order.
      return new DialogConfigBinding((RelativeLayout) rootView, container, spinnerReadMode, view1,
          view2, view3, view4, viewConfigCustomBrighness, viewConfigCustomIbFontBig,
          viewConfigCustomIbFontSmall, viewConfigCustomIbKerningBig, viewConfigCustomIbKerningTight,
          viewConfigCustomIvBlack, viewConfigCustomIvBlackActive, viewConfigCustomIvBrightnessHigh,
          viewConfigCustomIvBrightnessLow, viewConfigCustomIvNight, viewConfigCustomIvNightActive,
          viewConfigCustomIvSephia, viewConfigCustomIvSephiaActive, viewConfigCustomIvWhite,
          viewConfigCustomIvWhiteActive, viewConfigCustomLn1, viewConfigCustomLn2,
          viewConfigCustomLn3, viewConfigCustomLn4, viewConfigCustomSeekbarBrightness,
          viewConfigCustomSpFonts, viewConfigCustomSpalignment, viewConfigCustomTextFormating,
          viewConfigCustomTvFontSize, viewConfigCustomTvLabelAlignment,
          viewConfigCustomTvLabelFont, viewConfigCustomTvReadModeTitle, viewConfigTvKerning);
    }
    // Only reached through a break, so id always holds the id of the failed lookup;
    // getResourceName expands it into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers of bind and inflate get either a complete
    // binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
