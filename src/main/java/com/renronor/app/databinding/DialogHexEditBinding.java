package com.renronor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renronor.app.R;

/**
 * Holds the views of the dialog_hex_edit layout. bind throws rather than leaving any field null.
 */
public final class DialogHexEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etHex;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvPreview;

  private DialogHexEditBinding(@NonNull LinearLayout rootView, @NonNull EditText etHex,
      @NonNull TextView tvHint, @NonNull TextView tvPreview) {
    this.rootView = rootView;
    this.etHex = etHex;
    this.tvHint = tvHint;
    this.tvPreview = tvPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHexEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHexEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_hex_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHexEditBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id naming the first missing view.
    missingId: {
      id = R.id.etHex;
      EditText etHex = ViewBindings.findChildViewById(rootView, id);
      if (etHex == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvPreview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      // The root view must be a LinearLayout, or this cast throws.
      return new DialogHexEditBinding((LinearLayout) rootView, etHex, tvHint, tvPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
