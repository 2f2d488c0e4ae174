/*
 * Binds the upload options layout, whose only required child is a RecyclerView under a
 * ConstraintLayout root. inflate builds the tree and passes it to bind, which looks the recycler
 * up and returns an immutable holder.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class FragmentUploadDetailOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView uploadOptionsDetailRecycler;

  private FragmentUploadDetailOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView uploadOptionsDetailRecycler) {
    this.rootView = rootView;
    this.uploadOptionsDetailRecycler = uploadOptionsDetailRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUploadDetailOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUploadDetailOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the return value is the new root. The parent, when given, supplies
    // layout parameters and, with attachToParent true, receives the root through addView.
    View root = inflater.inflate(R.layout.fragment_upload_detail_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUploadDetailOptionsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the search so that the error after the block can name
    // upload_options_detail_recycler if it is not found.
    missingId: {
      id = R.id.upload_options_detail_recycler;
      RecyclerView uploadOptionsDetailRecycler = ViewBindings.findChildViewById(rootView, id);
      if (uploadOptionsDetailRecycler == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a ConstraintLayout.
      return new FragmentUploadDetailOptionsBinding((ConstraintLayout) rootView,
          uploadOptionsDetailRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
