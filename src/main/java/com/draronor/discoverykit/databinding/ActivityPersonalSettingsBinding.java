package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.RadioIndicatorButton;
import com.draronor.discoverykit.customviews.UserInfoView;

/**
 * Holds the views of the activity_personal_settings layout, all required.
 */
public final class ActivityPersonalSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final RadioIndicatorButton personalBtnPersonalDevice;

  @NonNull
  public final RadioIndicatorButton personalBtnSharedDevice;

  @NonNull
  public final UserInfoView personalUserInfo;

  @NonNull
  public final ProgressBar progressbar;

  private ActivityPersonalSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout mainLayout, @NonNull RadioIndicatorButton personalBtnPersonalDevice,
      @NonNull RadioIndicatorButton personalBtnSharedDevice,
      @NonNull UserInfoView personalUserInfo, @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.personalBtnPersonalDevice = personalBtnPersonalDevice;
    this.personalBtnSharedDevice = personalBtnSharedDevice;
    this.personalUserInfo = personalUserInfo;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPersonalSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_personal_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.personal_btn_personal_device;
      RadioIndicatorButton personalBtnPersonalDevice = ViewBindings.findChildViewById(rootView, id);
      if (personalBtnPersonalDevice == null) {
        break missingId;
      }

      id = R.id.personal_btn_shared_device;
      RadioIndicatorButton personalBtnSharedDevice = ViewBindings.findChildViewById(rootView, id);
      if (personalBtnSharedDevice == null) {
        break missingId;
      }

      id = R.id.personal_user_info;
      UserInfoView personalUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (personalUserInfo == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      return new ActivityPersonalSettingsBinding((RelativeLayout) rootView, mainLayout,
          personalBtnPersonalDevice, personalBtnSharedDevice, personalUserInfo, progressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
