/*
 * Binds the activity_splash layout: inflate builds the view tree and passes its root to bind,
 * which requires a ConstraintLayout root holding an ImageView with id splash_image_switcher and
 * stores both. With only one required view, bind checks it directly instead of using a labeled
 * block.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView splashImageSwitcher;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView splashImageSwitcher) {
    this.rootView = rootView;
    this.splashImageSwitcher = splashImageSwitcher;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens on the next line and then needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id = R.id.splash_image_switcher;
    // Searches only the descendants of rootView; if the id belongs to a view that is not an
    // ImageView, the assignment throws ClassCastException instead.
    ImageView splashImageSwitcher = ViewBindings.findChildViewById(rootView, id);
    if (splashImageSwitcher == null) {
      // The message carries the full resource name of splash_image_switcher, so the layout lacking
      // it can be identified.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ActivitySplashBinding((ConstraintLayout) rootView, splashImageSwitcher);
  }
}
