/*
 * Gives the file list screen typed access to sixteen child views of fragment_file_list plus its
 * LinearLayout root. Both inflate overloads end in bind, which resolves the IDs one by one in a
 * fixed order and calls the private constructor only when all sixteen are found; otherwise it
 * throws with the resource name of the missing ID. searchBox, selectionBar and typeSegment are
 * LinearLayout containers, so one field changes the visibility of a whole group of controls.
 */
package com.renronor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

/**
 * Holds the views of the fragment_file_list layout, each looked up once in bind. Every field is
 * non-null once an instance exists.
 */
public final class FragmentFileListBinding implements ViewBinding {
  /**
   * Kept private; getRoot returns it as a LinearLayout for setContentView or a fragment's
   * onCreateView.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnCancelSelection;

  @NonNull
  public final TextView btnDeleteSelected;

  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final TextView btnSelectAll;

  @NonNull
  public final TextView btnTypeImage;

  @NonNull
  public final TextView btnTypeTxt;

  /**
   * Typed as EditText, so getText returns an Editable that callers turn into a String.
   */
  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recycler;

  /**
   * A container looked up like any control; bind requires it to be a LinearLayout.
   */
  @NonNull
  public final LinearLayout searchBox;

  @NonNull
  public final LinearLayout selectionBar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvGroup;

  @NonNull
  public final TextView tvSelectionCount;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout typeSegment;

  /**
   * Private and store-only, so instances exist only after bind has found every view.
   */
  private FragmentFileListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnCancelSelection, @NonNull TextView btnDeleteSelected,
      @NonNull ImageView btnMore, @NonNull TextView btnSelectAll, @NonNull TextView btnTypeImage,
      @NonNull TextView btnTypeTxt, @NonNull EditText etSearch, @NonNull ProgressBar progress,
      @NonNull RecyclerView recycler, @NonNull LinearLayout searchBox,
      @NonNull LinearLayout selectionBar, @NonNull TextView tvEmpty, @NonNull TextView tvGroup,
      @NonNull TextView tvSelectionCount, @NonNull TextView tvTitle,
      @NonNull LinearLayout typeSegment) {
    this.rootView = rootView;
    this.btnCancelSelection = btnCancelSelection;
    this.btnDeleteSelected = btnDeleteSelected;
    this.btnMore = btnMore;
    this.btnSelectAll = btnSelectAll;
    this.btnTypeImage = btnTypeImage;
    this.btnTypeTxt = btnTypeTxt;
    this.etSearch = etSearch;
    this.progress = progress;
    this.recycler = recycler;
    this.searchBox = searchBox;
    this.selectionBar = selectionBar;
    this.tvEmpty = tvEmpty;
    this.tvGroup = tvGroup;
    this.tvSelectionCount = tvSelectionCount;
    this.tvTitle = tvTitle;
    this.typeSegment = typeSegment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent: the inflater ignores the XML root's layout params and the root is left unattached.
   */
  @NonNull
  public static FragmentFileListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Layout params come from parent even when attachToParent is false, so a fragment can pass its
   * container here with false.
   */
  @NonNull
  public static FragmentFileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_file_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a hierarchy inflated elsewhere, as long as its root is a LinearLayout and the IDs
   * sit below it, since findChildViewById skips the root itself.
   */
  @NonNull
  public static FragmentFileListBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, which the error path after the labeled block reads.
    int id;
    // A null lookup breaks out with id set to that view's ID, so the first missing view in this
    // order is reported.
    missingId: {
      // With btnCancelSelection and typeSegment both absent, only btnCancelSelection is named,
      // since the first failing lookup ends the block.
      id = R.id.btnCancelSelection;
      ImageView btnCancelSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSelection == null) {
        break missingId;
      }

      id = R.id.btnDeleteSelected;
      TextView btnDeleteSelected = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSelected == null) {
        break missingId;
      }

      id = R.id.btnMore;
      ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnSelectAll;
      TextView btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.btnTypeImage;
      TextView btnTypeImage = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeImage == null) {
        break missingId;
      }

      id = R.id.btnTypeTxt;
      TextView btnTypeTxt = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeTxt == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.searchBox;
      // The declared type must match the layout: a container of another class under searchBox
      // fails with ClassCastException instead of the missing-view error.
      LinearLayout searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.selectionBar;
      LinearLayout selectionBar = ViewBindings.findChildViewById(rootView, id);
      if (selectionBar == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvGroup;
      TextView tvGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvGroup == null) {
        break missingId;
      }

      id = R.id.tvSelectionCount;
      TextView tvSelectionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectionCount == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.typeSegment;
      LinearLayout typeSegment = ViewBindings.findChildViewById(rootView, id);
      if (typeSegment == null) {
        break missingId;
      }

      // The root view must be a LinearLayout, or this cast throws.
      return new FragmentFileListBinding((LinearLayout) rootView, btnCancelSelection,
          btnDeleteSelected, btnMore, btnSelectAll, btnTypeImage, btnTypeTxt, etSearch, progress,
          recycler, searchBox, selectionBar, tvEmpty, tvGroup, tvSelectionCount, tvTitle,
          typeSegment);
    }
    // getResourceName gives the package:type/entry form, e.g. com.renronor.app:id/recycler when
    // recycler is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException keeps half-bound instances from ever reaching callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
