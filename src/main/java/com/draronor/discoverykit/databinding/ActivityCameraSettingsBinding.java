/*
 * Binds the activity_camera_settings layout to typed fields. inflate builds the view tree from the
 * resource, and bind looks up the four required views under its root. Only when all four are
 * present does the private constructor receive them with the root. Callers then use the list, the
 * progress text and bar, and their wrapper through public final fields, and getRoot returns the
 * top view.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class ActivityCameraSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView cameraSettingsListView;

  @NonNull
  public final TextView cameraSettingsProgressText;

  @NonNull
  public final RelativeLayout cameraSettingsProgressWrapper;

  @NonNull
  public final ProgressBar cameraSettingsProgressbar;

  /**
   * Private, so bind is the only way to an instance, and every field is non-null once an instance
   * exists.
   */
  private ActivityCameraSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView cameraSettingsListView, @NonNull TextView cameraSettingsProgressText,
      @NonNull RelativeLayout cameraSettingsProgressWrapper,
      @NonNull ProgressBar cameraSettingsProgressbar) {
    this.rootView = rootView;
    this.cameraSettingsListView = cameraSettingsListView;
    this.cameraSettingsProgressText = cameraSettingsProgressText;
    this.cameraSettingsProgressWrapper = cameraSettingsProgressWrapper;
    this.cameraSettingsProgressbar = cameraSettingsProgressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent-derived layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root that bind expects.
    // The parent only supplies layout params, and attaching is done by hand, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_camera_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.camera_settings_listView;
      ListView cameraSettingsListView = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsListView == null) {
        break missingId;
      }

      id = R.id.camera_settings_progress_text;
      TextView cameraSettingsProgressText = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsProgressText == null) {
        break missingId;
      }

      id = R.id.camera_settings_progress_wrapper;
      RelativeLayout cameraSettingsProgressWrapper = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsProgressWrapper == null) {
        break missingId;
      }

      id = R.id.camera_settings_progressbar;
      ProgressBar cameraSettingsProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsProgressbar == null) {
        break missingId;
      }

      // Requires the layout root to be a RelativeLayout. Any other root throws ClassCastException
      // here instead of the missing-view error.
      return new ActivityCameraSettingsBinding((RelativeLayout) rootView, cameraSettingsListView,
          cameraSettingsProgressText, cameraSettingsProgressWrapper, cameraSettingsProgressbar);
    }
    // Reached only by a break, with id still set to the lookup that failed. For example, a missing
    // progress bar reports the name of R.id.camera_settings_progressbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
