/*
 * Binds the user selection layout. inflate creates the tree from its resource, bind resolves four
 * required views beneath the RelativeLayout root in a fixed order, and the private constructor
 * stores them in final public fields. The search box, recycler, controls layout and add button are
 * read straight from the binding, which holds no state beyond these references.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class FragmentSelectUserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout dialogSelectUserControlsLayout;

  @NonNull
  public final RecyclerView dialogSelectUserRecycler;

  @NonNull
  public final SearchView dialogSelectUserSearch;

  @NonNull
  public final Button selectUserDialogBtnAdd;

  /**
   * Reached only from bind, after every lookup has returned non-null.
   */
  private FragmentSelectUserBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout dialogSelectUserControlsLayout,
      @NonNull RecyclerView dialogSelectUserRecycler, @NonNull SearchView dialogSelectUserSearch,
      @NonNull Button selectUserDialogBtnAdd) {
    this.rootView = rootView;
    this.dialogSelectUserControlsLayout = dialogSelectUserControlsLayout;
    this.dialogSelectUserRecycler = dialogSelectUserRecycler;
    this.dialogSelectUserSearch = dialogSelectUserSearch;
    this.selectUserDialogBtnAdd = selectUserDialogBtnAdd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. With attachToParent true the root is added
    // to it afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_select_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectUserBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order: controls layout, recycler, search, add button. The first one that
    // is null breaks out with id already set to its resource ID; for example, a layout lacking
    // only the search view reports dialog_select_user_search and never checks the button.
    missingId: {
      id = R.id.dialog_select_user_controls_layout;
      LinearLayout dialogSelectUserControlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogSelectUserControlsLayout == null) {
        break missingId;
      }

      id = R.id.dialog_select_user_recycler;
      RecyclerView dialogSelectUserRecycler = ViewBindings.findChildViewById(rootView, id);
      if (dialogSelectUserRecycler == null) {
        break missingId;
      }

      id = R.id.dialog_select_user_search;
      SearchView dialogSelectUserSearch = ViewBindings.findChildViewById(rootView, id);
      if (dialogSelectUserSearch == null) {
        break missingId;
      }

      id = R.id.select_user_dialog_btn_add;
      Button selectUserDialogBtnAdd = ViewBindings.findChildViewById(rootView, id);
      if (selectUserDialogBtnAdd == null) {
        break missingId;
      }

      return new FragmentSelectUserBinding((RelativeLayout) rootView, dialogSelectUserControlsLayout,
          dialogSelectUserRecycler, dialogSelectUserSearch, selectUserDialogBtnAdd);
    }
    // getResourceName turns the integer ID into its package:type/name form, so the message names
    // the view that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
