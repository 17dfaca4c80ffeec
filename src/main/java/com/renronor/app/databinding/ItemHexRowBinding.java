/*
 * Binds the row layout R.layout.item_hex_row to three text views, tvOffset, tvBytes and tvAscii.
 * inflate loads the layout unattached and passes the root to bind. bind looks up each view by id
 * and returns a binding only when all three exist, otherwise it throws naming the missing one.
 */
package com.renronor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renronor.app.R;

public final class ItemHexRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAscii;

  @NonNull
  public final TextView tvBytes;

  @NonNull
  public final TextView tvOffset;

  private ItemHexRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAscii,
      @NonNull TextView tvBytes, @NonNull TextView tvOffset) {
    this.rootView = rootView;
    this.tvAscii = tvAscii;
    this.tvBytes = tvBytes;
    this.tvOffset = tvOffset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHexRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHexRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated row as the return value, so bind searches the row rather
    // than parent.
    View root = inflater.inflate(R.layout.item_hex_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHexRowBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id last tried. When tvBytes is missing, for example, the break leaves id
    // as R.id.tvBytes and the exception names it.
    missingId: {
      id = R.id.tvAscii;
      TextView tvAscii = ViewBindings.findChildViewById(rootView, id);
      if (tvAscii == null) {
        break missingId;
      }

      id = R.id.tvBytes;
      TextView tvBytes = ViewBindings.findChildViewById(rootView, id);
      if (tvBytes == null) {
        break missingId;
      }

      id = R.id.tvOffset;
      TextView tvOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvOffset == null) {
        break missingId;
      }

      // Casting the root to LinearLayout requires the layout's top element to be one; any other
      // root type throws ClassCastException here.
      return new ItemHexRowBinding((LinearLayout) rootView, tvAscii, tvBytes, tvOffset);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
