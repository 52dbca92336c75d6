/*
 * Wraps the shimmer_suggest_friend layout, which repeats an avatar, name and follow button three
 * times beside two constraint containers and two header text views, in typed final references.
 * Either inflate overload builds the tree and calls bind. bind resolves each required child by id
 * and fails fast with a NullPointerException naming the first one it cannot find. After the avatar
 * lookups the root is cast to ShimmerFrameLayout and kept both as the private root and as
 * shimmerLayout. A returned binding therefore always carries a non-null reference for each of its
 * fifteen fields.
 */
package mam.reader.ilibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import mam.reader.ismspohuwato.R;

public final class ShimmerSuggestFriendBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as shimmerLayout, because bind passes the cast root
   * into both constructor slots.
   */
  @NonNull
  private final ShimmerFrameLayout rootView;

  /**
   * The three follow buttons map to btn_follow_suggest_friend, btn_follow_suggest_friend_2 and
   * btn_follow_suggest_friend_3. A trailing underscore plus digit in an id becomes a bare digit in
   * the field name.
   */
  @NonNull
  public final Button btnFollowSuggestFriend;

  @NonNull
  public final Button btnFollowSuggestFriend2;

  @NonNull
  public final Button btnFollowSuggestFriend3;

  @NonNull
  public final ConstraintLayout constraintLayout6;

  @NonNull
  public final ConstraintLayout constraintLayout7;

  /**
   * Typed as CircleImageView from the hdodenhof library, so the view found under
   * iv_avatar_suggest_friend must be of that class or a subclass for the assignment in bind to
   * hold.
   */
  @NonNull
  public final CircleImageView ivAvatarSuggestFriend;

  @NonNull
  public final CircleImageView ivAvatarSuggestFriend2;

  @NonNull
  public final CircleImageView ivAvatarSuggestFriend3;

  /**
   * Identical to the root rather than a separate child. Starting or stopping the shimmer through
   * this field acts on the whole layout.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final TextView tvMoreCategory;

  @NonNull
  public final TextView tvNameSuggestFriend;

  @NonNull
  public final TextView tvNameSuggestFriend2;

  @NonNull
  public final TextView tvNameSuggestFriend3;

  @NonNull
  public final TextView tvTitleCategory;

  /**
   * Takes the root twice, once as rootView and once as shimmerLayout. bind supplies the same cast
   * object for both, and it calls this constructor only after all fourteen lookups have succeeded.
   */
  private ShimmerSuggestFriendBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull Button btnFollowSuggestFriend, @NonNull Button btnFollowSuggestFriend2,
      @NonNull Button btnFollowSuggestFriend3, @NonNull ConstraintLayout constraintLayout6,
      @NonNull ConstraintLayout constraintLayout7, @NonNull CircleImageView ivAvatarSuggestFriend,
      @NonNull CircleImageView ivAvatarSuggestFriend2,
      @NonNull CircleImageView ivAvatarSuggestFriend3,
      @NonNull ShimmerFrameLayout shimmerLayout, @NonNull TextView tvMoreCategory,
      @NonNull TextView tvNameSuggestFriend, @NonNull TextView tvNameSuggestFriend2,
      @NonNull TextView tvNameSuggestFriend3, @NonNull TextView tvTitleCategory) {
    this.rootView = rootView;
    this.btnFollowSuggestFriend = btnFollowSuggestFriend;
    this.btnFollowSuggestFriend2 = btnFollowSuggestFriend2;
    this.btnFollowSuggestFriend3 = btnFollowSuggestFriend3;
    this.constraintLayout6 = constraintLayout6;
    this.constraintLayout7 = constraintLayout7;
    this.ivAvatarSuggestFriend = ivAvatarSuggestFriend;
    this.ivAvatarSuggestFriend2 = ivAvatarSuggestFriend2;
    this.ivAvatarSuggestFriend3 = ivAvatarSuggestFriend3;
    this.shimmerLayout = shimmerLayout;
    this.tvMoreCategory = tvMoreCategory;
    this.tvNameSuggestFriend = tvNameSuggestFriend;
    this.tvNameSuggestFriend2 = tvNameSuggestFriend2;
    this.tvNameSuggestFriend3 = tvNameSuggestFriend3;
    this.tvTitleCategory = tvTitleCategory;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerSuggestFriendBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerSuggestFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for it while attachment stays off.
    // A true attachToParent with a null parent then fails at addView.
    View root = inflater.inflate(R.layout.shimmer_suggest_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerSuggestFriendBinding bind(@NonNull View rootView) {
    int id;
    // Any break skips the constructor call and jumps to the code after the block. Because id is
    // assigned before each search, the report always names the view that failed.
    missingId: {
      id = R.id.btn_follow_suggest_friend;
      Button btnFollowSuggestFriend = ViewBindings.findChildViewById(rootView, id);
      if (btnFollowSuggestFriend == null) {
        break missingId;
      }

      id = R.id.btn_follow_suggest_friend_2;
      Button btnFollowSuggestFriend2 = ViewBindings.findChildViewById(rootView, id);
      if (btnFollowSuggestFriend2 == null) {
        break missingId;
      }

      id = R.id.btn_follow_suggest_friend_3;
      Button btnFollowSuggestFriend3 = ViewBindings.findChildViewById(rootView, id);
      if (btnFollowSuggestFriend3 == null) {
        break missingId;
      }

      id = R.id.constraintLayout6;
      ConstraintLayout constraintLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout6 == null) {
        break missingId;
      }

      id = R.id.constraintLayout7;
      ConstraintLayout constraintLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout7 == null) {
        break missingId;
      }

      id = R.id.iv_avatar_suggest_friend;
      CircleImageView ivAvatarSuggestFriend = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarSuggestFriend == null) {
        break missingId;
      }

      id = R.id.iv_avatar_suggest_friend_2;
      CircleImageView ivAvatarSuggestFriend2 = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarSuggestFriend2 == null) {
        break missingId;
      }

      id = R.id.iv_avatar_suggest_friend_3;
      CircleImageView ivAvatarSuggestFriend3 = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarSuggestFriend3 == null) {
        break missingId;
      }

      // Cast placed after the three avatar checks. A wrong root type is therefore reported as
      // ClassCastException only when those earlier children were all found.
      ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) rootView;

      id = R.id.tv_more_category;
      TextView tvMoreCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreCategory == null) {
        break missingId;
      }

      id = R.id.tv_name_suggest_friend;
      TextView tvNameSuggestFriend = ViewBindings.findChildViewById(rootView, id);
      if (tvNameSuggestFriend == null) {
        break missingId;
      }

      id = R.id.tv_name_suggest_friend_2;
      TextView tvNameSuggestFriend2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNameSuggestFriend2 == null) {
        break missingId;
      }

      id = R.id.tv_name_suggest_friend_3;
      TextView tvNameSuggestFriend3 = ViewBindings.findChildViewById(rootView, id);
      if (tvNameSuggestFriend3 == null) {
        break missingId;
      }

      id = R.id.tv_title_category;
      TextView tvTitleCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCategory == null) {
        break missingId;
      }

      // Reached only when no lookup broke out. The argument order must match the private
      // constructor exactly, since several arguments share the types Button, CircleImageView and
      // TextView and would compile if swapped.
      return new ShimmerSuggestFriendBinding((ShimmerFrameLayout) rootView,
          btnFollowSuggestFriend, btnFollowSuggestFriend2, btnFollowSuggestFriend3,
          constraintLayout6, constraintLayout7, ivAvatarSuggestFriend, ivAvatarSuggestFriend2,
          ivAvatarSuggestFriend3, shimmerLayout, tvMoreCategory, tvNameSuggestFriend,
          tvNameSuggestFriend2, tvNameSuggestFriend3, tvTitleCategory);
    }
    // getResourceName converts the integer id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
