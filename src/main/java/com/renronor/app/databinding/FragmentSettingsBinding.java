/*
 * Binds the settings screen layout R.layout.fragment_settings to typed fields. inflate loads the
 * layout and hands its root to bind. bind looks up thirteen child views by id and returns a
 * FragmentSettingsBinding only once every one is found. The fields are final and set once in the
 * private constructor, so instances come only from bind, directly or through inflate. A missing
 * view makes bind throw rather than return a partly filled binding, so every public field of a
 * returned binding is non-null.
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
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * The inflated layout root. It is kept private and exposed only through getRoot as a
   * LinearLayout, the type bind casts it to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rowAbout;

  @NonNull
  public final LinearLayout rowDefaultMode;

  @NonNull
  public final LinearLayout rowEditorLimit;

  @NonNull
  public final LinearLayout rowEncoding;

  @NonNull
  public final LinearLayout rowFontSize;

  @NonNull
  public final LinearLayout rowTheme;

  @NonNull
  public final SwitchMaterial swLineNumbers;

  @NonNull
  public final TextView tvAboutAuthor;

  @NonNull
  public final TextView tvEditorLimitValue;

  @NonNull
  public final TextView tvEncodingValue;

  @NonNull
  public final TextView tvFontSizeValue;

  @NonNull
  public final TextView tvModeValue;

  @NonNull
  public final TextView tvThemeValue;

  /**
   * Private so that instances are made only by bind after every lookup has succeeded; it stores
   * the references without checking them again.
   */
  private FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rowAbout,
      @NonNull LinearLayout rowDefaultMode, @NonNull LinearLayout rowEditorLimit,
      @NonNull LinearLayout rowEncoding, @NonNull LinearLayout rowFontSize,
      @NonNull LinearLayout rowTheme, @NonNull SwitchMaterial swLineNumbers,
      @NonNull TextView tvAboutAuthor, @NonNull TextView tvEditorLimitValue,
      @NonNull TextView tvEncodingValue, @NonNull TextView tvFontSizeValue,
      @NonNull TextView tvModeValue, @NonNull TextView tvThemeValue) {
    this.rootView = rootView;
    this.rowAbout = rowAbout;
    this.rowDefaultMode = rowDefaultMode;
    this.rowEditorLimit = rowEditorLimit;
    this.rowEncoding = rowEncoding;
    this.rowFontSize = rowFontSize;
    this.rowTheme = rowTheme;
    this.swLineNumbers = swLineNumbers;
    this.tvAboutAuthor = tvAboutAuthor;
    this.tvEditorLimitValue = tvEditorLimitValue;
    this.tvEncodingValue = tvEncodingValue;
    this.tvFontSizeValue = tvFontSizeValue;
    this.tvModeValue = tvModeValue;
    this.tvThemeValue = tvThemeValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false here. With true, LayoutInflater.inflate returns the
    // parent rather than the inflated root, and bind would then search the wrong view. Attaching
    // is done by hand just below.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the id of
    // the lookup that failed and the message below can name it.
    int id;
    // Each lookup assigns id first and then breaks out of this block on null. The lookups run in
    // field order, so only the first missing view is reported. For example, if rowAbout is found
    // but rowDefaultMode is not, id is R.id.rowDefaultMode when the block is left.
    missingId: {
      id = R.id.rowAbout;
      LinearLayout rowAbout = ViewBindings.findChildViewById(rootView, id);
      if (rowAbout == null) {
        break missingId;
      }

      id = R.id.rowDefaultMode;
      LinearLayout rowDefaultMode = ViewBindings.findChildViewById(rootView, id);
      if (rowDefaultMode == null) {
        break missingId;
      }

      id = R.id.rowEditorLimit;
      LinearLayout rowEditorLimit = ViewBindings.findChildViewById(rootView, id);
      if (rowEditorLimit == null) {
        break missingId;
      }

      id = R.id.rowEncoding;
      LinearLayout rowEncoding = ViewBindings.findChildViewById(rootView, id);
      if (rowEncoding == null) {
        break missingId;
      }

      id = R.id.rowFontSize;
      LinearLayout rowFontSize = ViewBindings.findChildViewById(rootView, id);
      if (rowFontSize == null) {
        break missingId;
      }

      id = R.id.rowTheme;
      LinearLayout rowTheme = ViewBindings.findChildViewById(rootView, id);
      if (rowTheme == null) {
        break missingId;
      }

      id = R.id.swLineNumbers;
      SwitchMaterial swLineNumbers = ViewBindings.findChildViewById(rootView, id);
      if (swLineNumbers == null) {
        break missingId;
      }

      id = R.id.tvAboutAuthor;
      TextView tvAboutAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutAuthor == null) {
        break missingId;
      }

      id = R.id.tvEditorLimitValue;
      TextView tvEditorLimitValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEditorLimitValue == null) {
        break missingId;
      }

      id = R.id.tvEncodingValue;
      TextView tvEncodingValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEncodingValue == null) {
        break missingId;
      }

      id = R.id.tvFontSizeValue;
      TextView tvFontSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFontSizeValue == null) {
        break missingId;
      }

      id = R.id.tvModeValue;
      TextView tvModeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvModeValue == null) {
        break missingId;
      }

      id = R.id.tvThemeValue;
      TextView tvThemeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeValue == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null; the cast throws
      // ClassCastException if the view passed to bind is not a LinearLayout.
      return new FragmentSettingsBinding((LinearLayout) rootView, rowAbout, rowDefaultMode,
          rowEditorLimit, rowEncoding, rowFontSize, rowTheme, swLineNumbers, tvAboutAuthor,
          tvEditorLimitValue, tvEncodingValue, tvFontSizeValue, tvModeValue, tvThemeValue);
    }
    // Turns the numeric id into its resource name so the exception message identifies the missing
    // view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
