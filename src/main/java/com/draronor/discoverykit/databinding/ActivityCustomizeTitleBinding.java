package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

/**
 * Holds the views of the activity_customize_title layout, all required.
 */
public final class ActivityCustomizeTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customTitleDuration;

  @NonNull
  public final TextView customTitleErrorMessage;

  @NonNull
  public final EditText customTitleLessonCode;

  @NonNull
  public final TextView customTitleSize;

  @NonNull
  public final Button customTittleBtnCancel;

  @NonNull
  public final Button customTittleBtnNext;

  @NonNull
  public final EditText customTittleEdit;

  @NonNull
  public final ProgressBar progressbar;

  private ActivityCustomizeTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView customTitleDuration, @NonNull TextView customTitleErrorMessage,
      @NonNull EditText customTitleLessonCode, @NonNull TextView customTitleSize,
      @NonNull Button customTittleBtnCancel, @NonNull Button customTittleBtnNext,
      @NonNull EditText customTittleEdit, @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.customTitleDuration = customTitleDuration;
    this.customTitleErrorMessage = customTitleErrorMessage;
    this.customTitleLessonCode = customTitleLessonCode;
    this.customTitleSize = customTitleSize;
    this.customTittleBtnCancel = customTittleBtnCancel;
    this.customTittleBtnNext = customTittleBtnNext;
    this.customTittleEdit = customTittleEdit;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomizeTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomizeTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_customize_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomizeTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.custom_title_duration;
      TextView customTitleDuration = ViewBindings.findChildViewById(rootView, id);
      if (customTitleDuration == null) {
        break missingId;
      }

      id = R.id.custom_title_error_message;
      TextView customTitleErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (customTitleErrorMessage == null) {
        break missingId;
      }

      id = R.id.custom_title_lesson_code;
      EditText customTitleLessonCode = ViewBindings.findChildViewById(rootView, id);
      if (customTitleLessonCode == null) {
        break missingId;
      }

      id = R.id.custom_title_size;
      TextView customTitleSize = ViewBindings.findChildViewById(rootView, id);
      if (customTitleSize == null) {
        break missingId;
      }

      id = R.id.custom_tittle_btn_cancel;
      Button customTittleBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (customTittleBtnCancel == null) {
        break missingId;
      }

      id = R.id.custom_tittle_btn_next;
      Button customTittleBtnNext = ViewBindings.findChildViewById(rootView, id);
      if (customTittleBtnNext == null) {
        break missingId;
      }

      id = R.id.custom_tittle_edit;
      EditText customTittleEdit = ViewBindings.findChildViewById(rootView, id);
      if (customTittleEdit == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      return new ActivityCustomizeTitleBinding((LinearLayout) rootView, customTitleDuration,
          customTitleErrorMessage, customTitleLessonCode, customTitleSize, customTittleBtnCancel,
          customTittleBtnNext, customTittleEdit, progressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
