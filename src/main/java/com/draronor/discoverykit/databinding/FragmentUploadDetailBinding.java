/*
 * Binds the upload detail screen. inflate produces the view tree from its layout resource, and
 * bind checks eight required children of the ConstraintLayout root one after another. The result
 * exposes them as final public fields next to getRoot: a button row, four buttons, a progress text
 * with a HorizontalProgressView, and a RecyclerView of items. Nothing is cached or shared between
 * instances, so each bind call does a fresh lookup.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.HorizontalProgressView;

public final class FragmentUploadDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout uploadDetailButtonsLayout;

  @NonNull
  public final Button uploadDetailLessonCode;

  @NonNull
  public final Button uploadDetailOptions;

  @NonNull
  public final TextView uploadDetailProgress;

  @NonNull
  public final HorizontalProgressView uploadDetailProgressBar;

  @NonNull
  public final RecyclerView uploadDetailRecyclerItems;

  @NonNull
  public final Button uploadDetailRetry;

  @NonNull
  public final Button uploadDetailReview;

  /**
   * Private; bind is the only caller and passes views already known to be non-null.
   */
  private FragmentUploadDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout uploadDetailButtonsLayout, @NonNull Button uploadDetailLessonCode,
      @NonNull Button uploadDetailOptions, @NonNull TextView uploadDetailProgress,
      @NonNull HorizontalProgressView uploadDetailProgressBar,
      @NonNull RecyclerView uploadDetailRecyclerItems, @NonNull Button uploadDetailRetry,
      @NonNull Button uploadDetailReview) {
    this.rootView = rootView;
    this.uploadDetailButtonsLayout = uploadDetailButtonsLayout;
    this.uploadDetailLessonCode = uploadDetailLessonCode;
    this.uploadDetailOptions = uploadDetailOptions;
    this.uploadDetailProgress = uploadDetailProgress;
    this.uploadDetailProgressBar = uploadDetailProgressBar;
    this.uploadDetailRecyclerItems = uploadDetailRecyclerItems;
    this.uploadDetailRetry = uploadDetailRetry;
    this.uploadDetailReview = uploadDetailReview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUploadDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for an inflate with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUploadDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so the inflater returns the layout root, which bind
    // needs. If the caller asked to attach, the root is added to parent by hand, and a null parent
    // then throws.
    View root = inflater.inflate(R.layout.fragment_upload_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUploadDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This ID is in camelCase, unlike the snake_case IDs below, so a missing button row is
      // reported under the name uploadDetailButtonsLayout.
      id = R.id.uploadDetailButtonsLayout;
      LinearLayout uploadDetailButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailButtonsLayout == null) {
        break missingId;
      }

      id = R.id.upload_detail_lesson_code;
      Button uploadDetailLessonCode = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailLessonCode == null) {
        break missingId;
      }

      id = R.id.upload_detail_options;
      Button uploadDetailOptions = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailOptions == null) {
        break missingId;
      }

      id = R.id.upload_detail_progress;
      TextView uploadDetailProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailProgress == null) {
        break missingId;
      }

      id = R.id.upload_detail_progress_bar;
      // findChildViewById is generic, so the view is cast to the local variable's type on
      // assignment. A view of another class under this ID therefore throws ClassCastException
      // here, not the missing-view error.
      HorizontalProgressView uploadDetailProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailProgressBar == null) {
        break missingId;
      }

      id = R.id.upload_detail_recycler_items;
      RecyclerView uploadDetailRecyclerItems = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailRecyclerItems == null) {
        break missingId;
      }

      id = R.id.upload_detail_retry;
      Button uploadDetailRetry = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailRetry == null) {
        break missingId;
      }

      id = R.id.upload_detail_review;
      Button uploadDetailReview = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailReview == null) {
        break missingId;
      }

      // Reaching this line means all eight lookups succeeded; the cast requires the layout root to
      // be a ConstraintLayout.
      return new FragmentUploadDetailBinding((ConstraintLayout) rootView, uploadDetailButtonsLayout,
          uploadDetailLessonCode, uploadDetailOptions, uploadDetailProgress, uploadDetailProgressBar,
          uploadDetailRecyclerItems, uploadDetailRetry, uploadDetailReview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
