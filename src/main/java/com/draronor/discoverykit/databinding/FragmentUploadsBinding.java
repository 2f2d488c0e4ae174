/*
 * Binds the uploads list layout. Whether the tree comes from inflate or from the caller, bind
 * requires a TextView and a RecyclerView under the ConstraintLayout root and stores them with the
 * root in final fields. Both views are required, and this class does nothing to switch between
 * showing one or the other.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class FragmentUploadsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView uploadsNoTitle;

  @NonNull
  public final RecyclerView uploadsRecycler;

  private FragmentUploadsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView uploadsNoTitle, @NonNull RecyclerView uploadsRecycler) {
    this.rootView = rootView;
    this.uploadsNoTitle = uploadsNoTitle;
    this.uploadsRecycler = uploadsRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUploadsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUploadsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the root. Attaching is done below only when asked
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_uploads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUploadsBinding bind(@NonNull View rootView) {
    int id;
    // The text view is checked first, so a layout missing both views reports uploads_no_title.
    missingId: {
      id = R.id.uploads_no_title;
      TextView uploadsNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (uploadsNoTitle == null) {
        break missingId;
      }

      id = R.id.uploads_recycler;
      RecyclerView uploadsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (uploadsRecycler == null) {
        break missingId;
      }

      // The root cast needs a ConstraintLayout at the top of the layout.
      return new FragmentUploadsBinding((ConstraintLayout) rootView, uploadsNoTitle,
          uploadsRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
