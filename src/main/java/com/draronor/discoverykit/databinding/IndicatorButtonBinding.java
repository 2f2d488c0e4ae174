/*
 * Binds a layout that is inflated directly into a caller's container. inflate adds the layout's
 * views to parent and then binds parent itself as the root, so getRoot returns the container, not
 * a new view.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

import java.util.Objects;

public final class IndicatorButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckedTextView label;

  private IndicatorButtonBinding(@NonNull View rootView, @NonNull CheckedTextView label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IndicatorButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // There is no overload without a parent, because the views must go into an existing container;
    // a null parent fails here with the message parent.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.indicator_button, parent);
    // label is searched among all of parent's children, so a matching view the container already
    // held before this call could be found instead.
    return bind(parent);
  }

  @NonNull
  public static IndicatorButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.label;
      CheckedTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new IndicatorButtonBinding(rootView, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
