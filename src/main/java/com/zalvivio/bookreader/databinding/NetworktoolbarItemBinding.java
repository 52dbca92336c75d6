package com.zalvivio.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvivio.bookreader.R;

/**
 * A view binding for the layout resource com.zalvivio.bookreader:layout/networktoolbar_item.
 *
 * @see ViewBinding
 */
public final class NetworktoolbarItemBinding implements ViewBinding {
  /**
   * Root of networktoolbar_item. The root is also the toolbar_icon view, so rootView and
   * toolbarIcon refer to the same FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view com.zalvivio.bookreader:id/toolbar_icon; type: android.widget.FrameLayout
   */
  @NonNull
  public final FrameLayout toolbarIcon;

  /**
   * The view com.zalvivio.bookreader:id/toolbar_icon_image; type: android.widget.ImageButton
   */
  @NonNull
  public final ImageButton toolbarIconImage;

  /**
   * The view com.zalvivio.bookreader:id/toolbar_icon_text; type: android.widget.TextView
   */
  @NonNull
  public final TextView toolbarIconText;

  private NetworktoolbarItemBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout toolbarIcon, @NonNull ImageButton toolbarIconImage,
      @NonNull TextView toolbarIconText) {
    this.rootView = rootView;
    this.toolbarIcon = toolbarIcon;
    this.toolbarIconImage = toolbarIconImage;
    this.toolbarIconText = toolbarIconText;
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
  public static NetworktoolbarItemBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static NetworktoolbarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflation does not attach. A non-null root only supplies layout params, and the optional
    // attach follows.
    View view = inflater.inflate(R.layout.networktoolbar_item, root, false);
    if (attachToRoot) {
      // Throws a NullPointerException when attachToRoot is true and root is null.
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
  public static NetworktoolbarItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The toolbar_icon view is the root itself, so it is cast rather than searched. A
      // non-FrameLayout root throws ClassCastException before the lookups, and toolbar_icon is
      // never named in the error message.
      FrameLayout toolbarIcon = (FrameLayout) rootView;

      // The image is searched before the text. Whichever is missing first in that order is
      // reported.
      id = R.id.toolbar_icon_image;
      // An ImageButton is required here. Another view type with this ID throws ClassCastException
      // on assignment.
      ImageButton toolbarIconImage = rootView.findViewById(id);
      if (toolbarIconImage == null) {
        break missingId;
      }

      id = R.id.toolbar_icon_text;
      TextView toolbarIconText = rootView.findViewById(id);
      if (toolbarIconText == null) {
        break missingId;
      }

      // toolbarIcon and the first argument are the same instance.
      return new NetworktoolbarItemBinding((FrameLayout) rootView, toolbarIcon, toolbarIconImage,
          toolbarIconText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
