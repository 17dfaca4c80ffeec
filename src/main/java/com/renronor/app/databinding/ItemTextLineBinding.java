/*
 * Binds the line layout R.layout.item_text_line to two text views, tvLineNumber and tvCode. The
 * layout is inflated unattached, then bind resolves both views by id and either returns the
 * binding or throws, naming the view it could not find.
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

public final class ItemTextLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvLineNumber;

  private ItemTextLineBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCode,
      @NonNull TextView tvLineNumber) {
    this.rootView = rootView;
    this.tvCode = tvCode;
    this.tvLineNumber = tvLineNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the line's own root is returned and passed to bind;
    // attachToParent is honoured afterwards with addView.
    View root = inflater.inflate(R.layout.item_text_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextLineBinding bind(@NonNull View rootView) {
    int id;
    // tvCode is looked up before tvLineNumber, so if both are missing only tvCode is named in the
    // exception.
    missingId: {
      id = R.id.tvCode;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tvLineNumber;
      TextView tvLineNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvLineNumber == null) {
        break missingId;
      }

      return new ItemTextLineBinding((LinearLayout) rootView, tvCode, tvLineNumber);
    }
    // Reached only through a break, with id set to the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
