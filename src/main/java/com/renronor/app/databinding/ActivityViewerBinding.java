/*
 * Exposes the viewer screen's views as typed fields: the inflate overloads build the
 * activity_viewer hierarchy and pass it to bind, which resolves seventeen child IDs in a fixed
 * order and either hands every view to the private constructor or throws with the resource name of
 * the first ID it could not find. The LinearLayout root is kept private and reached through
 * getRoot, which a caller passes to setContentView or adds to a parent.
 */
package com.renronor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renronor.app.R;
import com.renronor.app.ui.viewer.ZoomImageView;

/**
 * Typed handles to the views of activity_viewer, looked up once in bind. Every field is non-null
 * once construction succeeds.
 */
public final class ActivityViewerBinding implements ViewBinding {
  /**
   * Reached only through getRoot, which narrows the return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnHex;

  @NonNull
  public final TextView btnImage;

  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final TextView btnPrev;

  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final FrameLayout imagePanel;

  @NonNull
  public final ProgressBar imageProgress;

  /**
   * Typed as the app's ZoomImageView, so the layout must declare that class under imageView;
   * another class fails in bind with ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final ZoomImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerHex;

  @NonNull
  public final RecyclerView recyclerText;

  @NonNull
  public final TextView tvImageHint;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so every instance comes from bind after each argument has been checked for null.
   */
  private ActivityViewerBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnHex, @NonNull TextView btnImage, @NonNull ImageView btnMore,
      @NonNull TextView btnNext, @NonNull TextView btnPrev, @NonNull ImageView btnSearch,
      @NonNull TextView btnText, @NonNull FrameLayout imagePanel,
      @NonNull ProgressBar imageProgress, @NonNull ZoomImageView imageView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerHex,
      @NonNull RecyclerView recyclerText, @NonNull TextView tvImageHint, @NonNull TextView tvStatus,
      @NonNull TextView tvTitle) {
    // The constructor only stores references; no lookup or check happens here.
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnHex = btnHex;
    this.btnImage = btnImage;
    this.btnMore = btnMore;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.btnSearch = btnSearch;
    this.btnText = btnText;
    this.imagePanel = imagePanel;
    this.imageProgress = imageProgress;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.recyclerHex = recyclerHex;
    this.recyclerText = recyclerText;
    this.tvImageHint = tvImageHint;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater drops the layout params of the XML root, and nothing is attached.
   */
  @NonNull
  public static ActivityViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true requires a non-null parent, since addView is called on it.
   */
  @NonNull
  public static ActivityViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView, not rootView itself, so the IDs must sit on descendants of the passed
   * root.
   */
  @NonNull
  public static ActivityViewerBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the code after it can still read the last ID tried.
    int id;
    // A null lookup breaks out with id naming the first missing view.
    missingId: {
      // Lookups follow field order, so with btnBack and tvTitle both missing the exception names
      // btnBack only.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnHex;
      TextView btnHex = ViewBindings.findChildViewById(rootView, id);
      if (btnHex == null) {
        break missingId;
      }

      id = R.id.btnImage;
      TextView btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnMore;
      ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnNext;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      TextView btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnText;
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.imagePanel;
      FrameLayout imagePanel = ViewBindings.findChildViewById(rootView, id);
      if (imagePanel == null) {
        break missingId;
      }

      id = R.id.imageProgress;
      ProgressBar imageProgress = ViewBindings.findChildViewById(rootView, id);
      if (imageProgress == null) {
        break missingId;
      }

      id = R.id.imageView;
      ZoomImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerHex;
      RecyclerView recyclerHex = ViewBindings.findChildViewById(rootView, id);
      if (recyclerHex == null) {
        break missingId;
      }

      id = R.id.recyclerText;
      RecyclerView recyclerText = ViewBindings.findChildViewById(rootView, id);
      if (recyclerText == null) {
        break missingId;
      }

      id = R.id.tvImageHint;
      TextView tvImageHint = ViewBindings.findChildViewById(rootView, id);
      if (tvImageHint == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root view must be a LinearLayout, or this cast throws.
      return new ActivityViewerBinding((LinearLayout) rootView, btnBack, btnHex, btnImage, btnMore,
          btnNext, btnPrev, btnSearch, btnText, imagePanel, imageProgress, imageView, progressBar,
          recyclerHex, recyclerText, tvImageHint, tvStatus, tvTitle);
    }
    // getResourceName yields the package:type/entry form, so a missing tvTitle is reported as
    // com.renronor.app:id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
