/*
 * Binds the font_popup layout, a LinearLayout root, to typed references for a RecyclerView with
 * its frame and label, plus a SeekBar with minus and plus buttons and a text view. inflate creates
 * the tree and delegates to bind, which resolves each child by id in a fixed order and constructs
 * the binding only if all seven are found, otherwise throwing with the first missing id's resource
 * name.
 */
package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

@SuppressWarnings("all")
public final class FontPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fontsFrame;

  @NonNull
  public final RecyclerView fontsList;

  @NonNull
  public final TextView fontsText;

  @NonNull
  public final ImageButton fontsizeMinus;

  @NonNull
  public final ImageButton fontsizePlus;

  @NonNull
  public final SeekBar fontsizeSeek;

  @NonNull
  public final TextView fontsizeText;

  private FontPopupBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout fontsFrame,
      @NonNull RecyclerView fontsList, @NonNull TextView fontsText,
      @NonNull ImageButton fontsizeMinus, @NonNull ImageButton fontsizePlus,
      @NonNull SeekBar fontsizeSeek, @NonNull TextView fontsizeText) {
    this.rootView = rootView;
    this.fontsFrame = fontsFrame;
    this.fontsList = fontsList;
    this.fontsText = fontsText;
    this.fontsizeMinus = fontsizeMinus;
    this.fontsizePlus = fontsizePlus;
    this.fontsizeSeek = fontsizeSeek;
    this.fontsizeText = fontsizeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FontPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is created unattached so a parent only supplies layout parameters; with
    // attachToParent true the parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.font_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontPopupBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // Lookups run in the order the fields are declared; if fonts_frame and fonts_list exist but
    // fonts_text does not, the break leaves id at R.id.fonts_text and the message names that
    // entry.
    missingId: {
      id = R.id.fonts_frame;
      LinearLayout fontsFrame = rootView.findViewById(id);
      if (fontsFrame == null) {
        break missingId;
      }

      id = R.id.fonts_list;
      // findViewById infers its return type from the assignment, so a view with this id that is
      // not a RecyclerView raises ClassCastException here instead of the missing-view error.
      RecyclerView fontsList = rootView.findViewById(id);
      if (fontsList == null) {
        break missingId;
      }

      id = R.id.fonts_text;
      TextView fontsText = rootView.findViewById(id);
      if (fontsText == null) {
        break missingId;
      }

      id = R.id.fontsize_minus;
      ImageButton fontsizeMinus = rootView.findViewById(id);
      if (fontsizeMinus == null) {
        break missingId;
      }

      id = R.id.fontsize_plus;
      ImageButton fontsizePlus = rootView.findViewById(id);
      if (fontsizePlus == null) {
        break missingId;
      }

      id = R.id.fontsize_seek;
      SeekBar fontsizeSeek = rootView.findViewById(id);
      if (fontsizeSeek == null) {
        break missingId;
      }

      id = R.id.fontsize_text;
      TextView fontsizeText = rootView.findViewById(id);
      if (fontsizeText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child has been found, so a wrong
      // root type surfaces as ClassCastException at this point.
      return new FontPopupBinding((LinearLayout) rootView, fontsFrame, fontsList, fontsText,
          fontsizeMinus, fontsizePlus, fontsizeSeek, fontsizeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
