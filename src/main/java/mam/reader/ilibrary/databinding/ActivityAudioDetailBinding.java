/*
 * Binds the audio detail layout to typed references for its views. Both inflate overloads build
 * the view tree and pass it to bind. bind looks up each required child by id in a fixed order and
 * stops at the first one that is absent, throwing an exception that names that id. When every
 * lookup succeeds, the found views go to the private constructor, which stores them in final
 * fields. Callers either inflate through a LayoutInflater or bind a root they have already
 * inflated, then read the public fields or getRoot.
 */
package mam.reader.ilibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import mam.reader.ismspohuwato.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * A view binding class for the layout {@code R.layout.activity_audio_detail}.
 * <p>
 * This class stores references to specific views defined in the XML file.
 */
@SuppressWarnings("ALL")
public final class ActivityAudioDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. The constructor receives it from bind's cast, so a
   * layout whose top-level view is not a LinearLayout fails with ClassCastException, and only
   * after all 27 child lookups have succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TextView btnAllComment;

  @NonNull
  public final Button btnShowDescription;

  @NonNull
  public final CircleImageView civUser;

  @NonNull
  public final EditText etCommentToShow;

  @NonNull
  public final ImageButton ibPlayBy;

  @NonNull
  public final ImageView ivLike;

  @NonNull
  public final ImageView ivUnlike;

  @NonNull
  public final LinearLayout llAudioDetailComment;

  @NonNull
  public final LinearLayout llClickComment;

  @NonNull
  public final LinearLayout llPlayBy;

  @NonNull
  public final LinearLayout llRelatedAudio;

  @NonNull
  public final MaterialProgressBar mpProgress;

  @NonNull
  public final RecyclerView rvComment;

  @NonNull
  public final RecyclerView rvRelatedAudio;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvDatePublication;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPlayBy;

  @NonNull
  public final TextView tvPublisher;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTotalLike;

  @NonNull
  public final TextView tvTotalUnlike;

  @NonNull
  public final TextView tvYear;

  /**
   * Typed as plain View, so the lookup in bind accepts any view class carrying this id, and
   * callers get only base View methods without a cast.
   */
  @NonNull
  public final View vClickComment;

  @NonNull
  public final WebView wvAudio;

  private ActivityAudioDetailBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull TextView btnAllComment, @NonNull Button btnShowDescription,
      @NonNull CircleImageView civUser, @NonNull EditText etCommentToShow,
      @NonNull ImageButton ibPlayBy, @NonNull ImageView ivLike, @NonNull ImageView ivUnlike,
      @NonNull LinearLayout llAudioDetailComment, @NonNull LinearLayout llClickComment,
      @NonNull LinearLayout llPlayBy, @NonNull LinearLayout llRelatedAudio,
      @NonNull MaterialProgressBar mpProgress, @NonNull RecyclerView rvComment,
      @NonNull RecyclerView rvRelatedAudio, @NonNull TextView tvCategory,
      @NonNull TextView tvComment, @NonNull TextView tvDatePublication,
      @NonNull TextView tvDescription, @NonNull TextView tvPlayBy, @NonNull TextView tvPublisher,
      @NonNull TextView tvSource, @NonNull TextView tvTotalLike, @NonNull TextView tvTotalUnlike,
      @NonNull TextView tvYear, @NonNull View vClickComment, @NonNull WebView wvAudio) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnAllComment = btnAllComment;
    this.btnShowDescription = btnShowDescription;
    this.civUser = civUser;
    this.etCommentToShow = etCommentToShow;
    this.ibPlayBy = ibPlayBy;
    this.ivLike = ivLike;
    this.ivUnlike = ivUnlike;
    this.llAudioDetailComment = llAudioDetailComment;
    this.llClickComment = llClickComment;
    this.llPlayBy = llPlayBy;
    this.llRelatedAudio = llRelatedAudio;
    this.mpProgress = mpProgress;
    this.rvComment = rvComment;
    this.rvRelatedAudio = rvRelatedAudio;
    this.tvCategory = tvCategory;
    this.tvComment = tvComment;
    this.tvDatePublication = tvDatePublication;
    this.tvDescription = tvDescription;
    this.tvPlayBy = tvPlayBy;
    this.tvPublisher = tvPublisher;
    this.tvSource = tvSource;
    this.tvTotalLike = tvTotalLike;
    this.tvTotalUnlike = tvTotalUnlike;
    this.tvYear = tvYear;
    this.vClickComment = vClickComment;
    this.wvAudio = wvAudio;
  }

  /**
   * Returns the same LinearLayout on each call. The return type is narrower than the View declared
   * by ViewBinding, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the returned root is detached and the
    // caller must place it in the window or a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attaching is requested. With attach true,
    // LayoutInflater.inflate returns the parent rather than the layout root, and bind needs the
    // root. The parent is still passed so the root can get layout parameters suited to that
    // container.
    View root = inflater.inflate(R.layout.activity_audio_detail, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional addView, so a missing view throws after the root has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAudioDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block is a single exit for failures: each null lookup breaks out with id still
    // holding the failing id, and control reaches the constructor only when all lookups succeed.
    missingId: {
      // Order matters because lookups stop at the first null. For example, if both tv_year and
      // wv_audio are absent, the exception names only tv_year, since that lookup comes first.
      id = R.id.appbar;
      // findChildViewById is generic, so the cast to the declared type is checked at this
      // assignment. A view with the right id but the wrong class throws ClassCastException here
      // instead of being reported as missing.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.btn_all_comment;
      TextView btnAllComment = ViewBindings.findChildViewById(rootView, id);
      if (btnAllComment == null) {
        break missingId;
      }

      id = R.id.btn_show_description;
      Button btnShowDescription = ViewBindings.findChildViewById(rootView, id);
      if (btnShowDescription == null) {
        break missingId;
      }

      id = R.id.civ_user;
      CircleImageView civUser = ViewBindings.findChildViewById(rootView, id);
      if (civUser == null) {
        break missingId;
      }

      id = R.id.et_comment_to_show;
      EditText etCommentToShow = ViewBindings.findChildViewById(rootView, id);
      if (etCommentToShow == null) {
        break missingId;
      }

      id = R.id.ib_play_by;
      ImageButton ibPlayBy = ViewBindings.findChildViewById(rootView, id);
      if (ibPlayBy == null) {
        break missingId;
      }

      id = R.id.iv_like;
      ImageView ivLike = ViewBindings.findChildViewById(rootView, id);
      if (ivLike == null) {
        break missingId;
      }

      id = R.id.iv_unlike;
      ImageView ivUnlike = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlike == null) {
        break missingId;
      }

      id = R.id.ll_audio_detail_comment;
      LinearLayout llAudioDetailComment = ViewBindings.findChildViewById(rootView, id);
      if (llAudioDetailComment == null) {
        break missingId;
      }

      id = R.id.ll_click_comment;
      LinearLayout llClickComment = ViewBindings.findChildViewById(rootView, id);
      if (llClickComment == null) {
        break missingId;
      }

      id = R.id.ll_play_by;
      LinearLayout llPlayBy = ViewBindings.findChildViewById(rootView, id);
      if (llPlayBy == null) {
        break missingId;
      }

      id = R.id.ll_related_audio;
      LinearLayout llRelatedAudio = ViewBindings.findChildViewById(rootView, id);
      if (llRelatedAudio == null) {
        break missingId;
      }

      id = R.id.mp_progress;
      MaterialProgressBar mpProgress = ViewBindings.findChildViewById(rootView, id);
      if (mpProgress == null) {
        break missingId;
      }

      id = R.id.rv_comment;
      RecyclerView rvComment = ViewBindings.findChildViewById(rootView, id);
      if (rvComment == null) {
        break missingId;
      }

      id = R.id.rv_related_audio;
      RecyclerView rvRelatedAudio = ViewBindings.findChildViewById(rootView, id);
      if (rvRelatedAudio == null) {
        break missingId;
      }

      id = R.id.tv_category;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_date_publication;
      TextView tvDatePublication = ViewBindings.findChildViewById(rootView, id);
      if (tvDatePublication == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_play_by;
      TextView tvPlayBy = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayBy == null) {
        break missingId;
      }

      id = R.id.tv_publisher;
      TextView tvPublisher = ViewBindings.findChildViewById(rootView, id);
      if (tvPublisher == null) {
        break missingId;
      }

      id = R.id.tv_source;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tv_total_like;
      TextView tvTotalLike = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalLike == null) {
        break missingId;
      }

      id = R.id.tv_total_unlike;
      TextView tvTotalUnlike = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalUnlike == null) {
        break missingId;
      }

      id = R.id.tv_year;
      TextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      id = R.id.v_click_comment;
      // Any view class satisfies this lookup because the target type is View; only absence of the
      // id makes it fail.
      View vClickComment = ViewBindings.findChildViewById(rootView, id);
      if (vClickComment == null) {
        break missingId;
      }

      id = R.id.wv_audio;
      // This is the last lookup. If it succeeds, control falls through to the constructor and the
      // method returns without reaching the exception code below the block.
      WebView wvAudio = ViewBindings.findChildViewById(rootView, id);
      if (wvAudio == null) {
        break missingId;
      }

      // The root cast is unchecked by the lookups above, so the LinearLayout requirement on the
      // layout's top-level element is enforced only here.
      return new ActivityAudioDetailBinding((LinearLayout) rootView, appbar, btnAllComment,
          btnShowDescription, civUser, etCommentToShow, ibPlayBy, ivLike, ivUnlike,
          llAudioDetailComment, llClickComment, llPlayBy, llRelatedAudio, mpProgress, rvComment,
          rvRelatedAudio, tvCategory, tvComment, tvDatePublication, tvDescription, tvPlayBy,
          tvPublisher, tvSource, tvTotalLike, tvTotalUnlike, tvYear, vClickComment, wvAudio);
    }
    // getResourceName turns the numeric id into the full package:id/name form. The message
    // therefore reads, for example, "Missing required view with ID: …:id/tv_year" rather than a
    // raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning a partially filled binding, so callers
    // never see a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
