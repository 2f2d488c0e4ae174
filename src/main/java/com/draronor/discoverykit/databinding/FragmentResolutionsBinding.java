/*
 * Wraps the resolutions layout: both inflate overloads funnel into bind, which requires a single
 * ListView child of the ConstraintLayout root and returns a holder with final references to the
 * two views.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class FragmentResolutionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView resolutionsRecycler;

  private FragmentResolutionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView resolutionsRecycler) {
    this.rootView = rootView;
    this.resolutionsRecycler = resolutionsRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResolutionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller decides later where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResolutionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so it always returns the layout root; attaching
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_resolutions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResolutionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.resolutions_recycler;
      // The search covers the views under rootView. If the view is missing, the method throws a
      // NullPointerException naming resolutions_recycler rather than leaving a null field.
      ListView resolutionsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (resolutionsRecycler == null) {
        break missingId;
      }

      return new FragmentResolutionsBinding((ConstraintLayout) rootView, resolutionsRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
