/*
 * Binds the activity_mobile_network_settings layout to typed fields. inflate builds the view tree,
 * and bind fetches a layout, a custom radio group and two custom radio buttons by id. The private
 * constructor stores them with the root only after all four are found, so every public field is
 * non-null on any instance.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.IndicatorRadioGroup;
import com.draronor.discoverykit.customviews.RadioIndicatorButton;

public final class ActivityMobileNetworkSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout mobileNetworkLayout;

  @NonNull
  public final IndicatorRadioGroup mobileNetworkRadioGroup;

  @NonNull
  public final RadioIndicatorButton mobileNetworkRadioGroupOff;

  @NonNull
  public final RadioIndicatorButton mobileNetworkRadioGroupOn;

  private ActivityMobileNetworkSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout mobileNetworkLayout,
      @NonNull IndicatorRadioGroup mobileNetworkRadioGroup,
      @NonNull RadioIndicatorButton mobileNetworkRadioGroupOff,
      @NonNull RadioIndicatorButton mobileNetworkRadioGroupOn) {
    this.rootView = rootView;
    this.mobileNetworkLayout = mobileNetworkLayout;
    this.mobileNetworkRadioGroup = mobileNetworkRadioGroup;
    this.mobileNetworkRadioGroupOff = mobileNetworkRadioGroupOff;
    this.mobileNetworkRadioGroupOn = mobileNetworkRadioGroupOn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMobileNetworkSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root's layout params from the resource are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMobileNetworkSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout root itself. When attachToParent
    // is true, the root is added to parent afterwards, which throws NullPointerException if parent
    // is null.
    View root = inflater.inflate(R.layout.activity_mobile_network_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMobileNetworkSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.mobile_network_layout;
      RelativeLayout mobileNetworkLayout = ViewBindings.findChildViewById(rootView, id);
      if (mobileNetworkLayout == null) {
        break missingId;
      }

      id = R.id.mobile_network_radio_group;
      IndicatorRadioGroup mobileNetworkRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (mobileNetworkRadioGroup == null) {
        break missingId;
      }

      id = R.id.mobile_network_radio_group_off;
      // Both buttons share the RadioIndicatorButton type, so bind checks only that each id exists
      // and has that type. Nothing here tells the on view from the off view beyond their ids.
      RadioIndicatorButton mobileNetworkRadioGroupOff = ViewBindings.findChildViewById(rootView, id);
      if (mobileNetworkRadioGroupOff == null) {
        break missingId;
      }

      id = R.id.mobile_network_radio_group_on;
      RadioIndicatorButton mobileNetworkRadioGroupOn = ViewBindings.findChildViewById(rootView, id);
      if (mobileNetworkRadioGroupOn == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Another root type fails here with ClassCastException,
      // even though all four lookups have succeeded.
      return new ActivityMobileNetworkSettingsBinding((ConstraintLayout) rootView,
          mobileNetworkLayout, mobileNetworkRadioGroup, mobileNetworkRadioGroupOff,
          mobileNetworkRadioGroupOn);
    }
    // id still holds the lookup that failed. For example, if only the on button is missing, three
    // lookups pass and the message names R.id.mobile_network_radio_group_on.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
