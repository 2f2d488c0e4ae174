/*
 * Binds the region settings layout: inflate builds the view tree from its resource, and bind finds
 * the one required ListView under the RelativeLayout root and wraps both in an immutable holder.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class FragmentRegionSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView regionSettingsListView;

  private FragmentRegionSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView regionSettingsListView) {
    this.rootView = rootView;
    this.regionSettingsListView = regionSettingsListView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegionSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToParent false so it returns the new root itself. The parent, if
    // any, only lends layout parameters, and addView attaches the root afterwards when asked.
    View root = inflater.inflate(R.layout.fragment_region_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegionSettingsBinding bind(@NonNull View rootView) {
    int id;
    // If the list view is absent, the break skips the constructor and id still holds its resource
    // ID for the error message below.
    missingId: {
      id = R.id.region_settings_list_view;
      ListView regionSettingsListView = ViewBindings.findChildViewById(rootView, id);
      if (regionSettingsListView == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException.
      return new FragmentRegionSettingsBinding((RelativeLayout) rootView, regionSettingsListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
