/*
 * Binds the system check screen: inflate turns activity_system_check into a view tree, and bind
 * looks up a Button, a RecyclerView and a TextView under a RelativeLayout root, keeping them in
 * final fields. bind follows one fixed order and throws a NullPointerException naming the first id
 * it cannot find, so a binding never holds a null field.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class ActivitySystemCheckBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button systemCheckBtnTest;

  /**
   * Stored as found; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView systemCheckRecycler;

  @NonNull
  public final TextView systemCheckTxtPassed;

  private ActivitySystemCheckBinding(@NonNull RelativeLayout rootView,
      @NonNull Button systemCheckBtnTest, @NonNull RecyclerView systemCheckRecycler,
      @NonNull TextView systemCheckTxtPassed) {
    this.rootView = rootView;
    this.systemCheckBtnTest = systemCheckBtnTest;
    this.systemCheckRecycler = systemCheckRecycler;
    this.systemCheckTxtPassed = systemCheckTxtPassed;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySystemCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySystemCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, parent only supplies layout params here; attaching happens on the
    // next line and needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_system_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySystemCheckBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.system_check_btn_test;
      Button systemCheckBtnTest = ViewBindings.findChildViewById(rootView, id);
      if (systemCheckBtnTest == null) {
        break missingId;
      }

      id = R.id.system_check_recycler;
      RecyclerView systemCheckRecycler = ViewBindings.findChildViewById(rootView, id);
      if (systemCheckRecycler == null) {
        break missingId;
      }

      id = R.id.system_check_txt_passed;
      TextView systemCheckTxtPassed = ViewBindings.findChildViewById(rootView, id);
      if (systemCheckTxtPassed == null) {
        break missingId;
      }

      // The root cast happens only after all three children are found, so a wrong root type shows
      // as ClassCastException rather than as a missing-view error.
      return new ActivitySystemCheckBinding((RelativeLayout) rootView, systemCheckBtnTest,
          systemCheckRecycler, systemCheckTxtPassed);
    }
    // id holds the last value assigned before the break, e.g. system_check_recycler's id when the
    // button was found but the list was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
