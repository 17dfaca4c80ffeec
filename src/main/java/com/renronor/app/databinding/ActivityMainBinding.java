/*
 * Binds the activity_main layout to typed fields: a fragment container, four icon images, four
 * text labels, five LinearLayouts, and the root itself exposed again as root. Inflation always
 * ends in bind(), which resolves each child by id in a fixed order. If any child is absent, bind()
 * throws a NullPointerException naming the first missing id, so a built instance has every field
 * set. The root is not looked up by id but taken from the view passed in, so the root field and
 * getRoot() return the same object.
 */
package com.renronor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renronor.app.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView container;

  @NonNull
  public final ImageView iconFav;

  @NonNull
  public final ImageView iconFiles;

  @NonNull
  public final ImageView iconRecent;

  @NonNull
  public final ImageView iconSettings;

  @NonNull
  public final TextView labelFav;

  @NonNull
  public final TextView labelFiles;

  @NonNull
  public final TextView labelRecent;

  @NonNull
  public final TextView labelSettings;

  @NonNull
  public final LinearLayout navBar;

  @NonNull
  public final LinearLayout navFav;

  @NonNull
  public final LinearLayout navFiles;

  @NonNull
  public final LinearLayout navRecent;

  @NonNull
  public final LinearLayout navSettings;

  /**
   * The layout's root view itself, which carries the id {@code root}.
   */
  @NonNull
  public final LinearLayout root;

  /**
   * Private, so the only way in is bind(), which ensures all sixteen arguments are non-null.
   * rootView and root receive the same object.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView container, @NonNull ImageView iconFav,
      @NonNull ImageView iconFiles, @NonNull ImageView iconRecent, @NonNull ImageView iconSettings,
      @NonNull TextView labelFav, @NonNull TextView labelFiles, @NonNull TextView labelRecent,
      @NonNull TextView labelSettings, @NonNull LinearLayout navBar, @NonNull LinearLayout navFav,
      @NonNull LinearLayout navFiles, @NonNull LinearLayout navRecent,
      @NonNull LinearLayout navSettings, @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.container = container;
    this.iconFav = iconFav;
    this.iconFiles = iconFiles;
    this.iconRecent = iconRecent;
    this.iconSettings = iconSettings;
    this.labelFav = labelFav;
    this.labelFiles = labelFiles;
    this.labelRecent = labelRecent;
    this.labelSettings = labelSettings;
    this.navBar = navBar;
    this.navFav = navFav;
    this.navFiles = navFiles;
    this.navRecent = navRecent;
    this.navSettings = navSettings;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and no container supplies layout params for
   * the root.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching is done by the addView below instead. That call
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any failed lookup breaks out of this block with id still holding the id just tried. Reaching
    // the return means all fourteen child lookups succeeded.
    missingId: {
      id = R.id.container;
      FragmentContainerView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.iconFav;
      ImageView iconFav = ViewBindings.findChildViewById(rootView, id);
      if (iconFav == null) {
        break missingId;
      }

      id = R.id.iconFiles;
      ImageView iconFiles = ViewBindings.findChildViewById(rootView, id);
      if (iconFiles == null) {
        break missingId;
      }

      id = R.id.iconRecent;
      ImageView iconRecent = ViewBindings.findChildViewById(rootView, id);
      if (iconRecent == null) {
        break missingId;
      }

      id = R.id.iconSettings;
      ImageView iconSettings = ViewBindings.findChildViewById(rootView, id);
      if (iconSettings == null) {
        break missingId;
      }

      id = R.id.labelFav;
      TextView labelFav = ViewBindings.findChildViewById(rootView, id);
      if (labelFav == null) {
        break missingId;
      }

      id = R.id.labelFiles;
      TextView labelFiles = ViewBindings.findChildViewById(rootView, id);
      if (labelFiles == null) {
        break missingId;
      }

      id = R.id.labelRecent;
      TextView labelRecent = ViewBindings.findChildViewById(rootView, id);
      if (labelRecent == null) {
        break missingId;
      }

      id = R.id.labelSettings;
      TextView labelSettings = ViewBindings.findChildViewById(rootView, id);
      if (labelSettings == null) {
        break missingId;
      }

      // navBar is checked before the individual nav items, so if navBar and navFav are both
      // missing, the error names navBar.
      id = R.id.navBar;
      LinearLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.navFav;
      LinearLayout navFav = ViewBindings.findChildViewById(rootView, id);
      if (navFav == null) {
        break missingId;
      }

      id = R.id.navFiles;
      LinearLayout navFiles = ViewBindings.findChildViewById(rootView, id);
      if (navFiles == null) {
        break missingId;
      }

      id = R.id.navRecent;
      LinearLayout navRecent = ViewBindings.findChildViewById(rootView, id);
      if (navRecent == null) {
        break missingId;
      }

      id = R.id.navSettings;
      LinearLayout navSettings = ViewBindings.findChildViewById(rootView, id);
      if (navSettings == null) {
        break missingId;
      }

      // The root gets no id lookup; the view passed in is cast and used directly. This cast throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      return new ActivityMainBinding((LinearLayout) rootView, container, iconFav, iconFiles,
          iconRecent, iconSettings, labelFav, labelFiles, labelRecent, labelSettings, navBar,
          navFav, navFiles, navRecent, navSettings, root);
    }
    // Converts the numeric id to its package:type/entry name, for example
    // "com.renronor.app:id/navBar", so the exception names the view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The same exception type results whether bind was reached through inflate or called directly
    // on an already inflated view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
