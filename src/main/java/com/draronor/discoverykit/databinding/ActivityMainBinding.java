/*
 * Binds the activity_main layout to thirty typed public fields. inflate builds the view tree from
 * the resource, and bind walks a fixed list of ids, fetching each view under the root with
 * ViewBindings.findChildViewById and typing it as its field's class. Only when every lookup
 * succeeds are the views passed, together with the root, to the private constructor, so code
 * holding an instance can use every field without null checks. The root itself is exposed twice,
 * through getRoot and through recordingMainLayout.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.AudioVisualizerBars;
import com.draronor.discoverykit.customviews.OrientationChangeView;
import com.draronor.discoverykit.customviews.UploadProgressLayout;

/**
 * All fields are final, so the references never change after bind, though the views they point to
 * stay mutable.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The same object as recordingMainLayout, since bind casts the one view it was given to
   * ConstraintLayout for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the app's own AudioVisualizerBars, so the view with this id in the layout must be of
   * that class. findChildViewById returns an unchecked generic type, so a mismatch shows up as
   * ClassCastException at the assignment in bind.
   */
  @NonNull
  public final AudioVisualizerBars audioVisualizer;

  @NonNull
  public final ImageButton btnBluetoothIcon;

  @NonNull
  public final ImageButton btnCameraSettings;

  @NonNull
  public final ImageButton btnRecordingSettings;

  /**
   * Declared as Button. Any view under btn_start_recording that is not a Button fails in bind with
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final Button btnStartRecording;

  @NonNull
  public final FrameLayout cameraViewWrapper;

  /**
   * Looked up by id under the root, unlike recordingMainLayout, which is the root itself.
   */
  @NonNull
  public final ConstraintLayout internalConstraintLayout;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final ImageButton recordingAnonBannerClose;

  @NonNull
  public final TextView recordingAnonBannerTxt;

  @NonNull
  public final RelativeLayout recordingAudioBarsLayout;

  @NonNull
  public final RelativeLayout recordingBannerAnon;

  @NonNull
  public final ImageButton recordingBannerLogout;

  @NonNull
  public final RelativeLayout recordingBannerPersonalDevice;

  @NonNull
  public final TextView recordingBannerTxt;

  @NonNull
  public final LinearLayout recordingBannersLayout;

  @NonNull
  public final RelativeLayout recordingButtonsLayout;

  @NonNull
  public final FrameLayout recordingFrameSwipe;

  @NonNull
  public final FrameLayout recordingFrameUploadsFragments;

  @NonNull
  public final FrameLayout recordingGradientLeft;

  @NonNull
  public final FrameLayout recordingIndicator;

  /**
   * Not looked up at all: bind assigns the root view here, so this field, rootView and getRoot all
   * refer to one object.
   */
  @NonNull
  public final ConstraintLayout recordingMainLayout;

  @NonNull
  public final TextView recordingNumberUploadsText;

  @NonNull
  public final OrientationChangeView recordingOrientationView;

  @NonNull
  public final TextView recordingProgressText;

  @NonNull
  public final TextView recordingTxtSize;

  /**
   * A Chronometer, the platform TextView subclass that shows elapsed time counted from the base
   * set with setBase.
   */
  @NonNull
  public final Chronometer recordingTxtTime;

  @NonNull
  public final UploadProgressLayout recordingUploadProgressbar;

  @NonNull
  public final RelativeLayout recordingUploadsLayout;

  /**
   * A CameraX PreviewView, the view a camera Preview use case renders its frames into.
   */
  @NonNull
  public final PreviewView viewFinder;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AudioVisualizerBars audioVisualizer, @NonNull ImageButton btnBluetoothIcon,
      @NonNull ImageButton btnCameraSettings, @NonNull ImageButton btnRecordingSettings,
      @NonNull Button btnStartRecording, @NonNull FrameLayout cameraViewWrapper,
      @NonNull ConstraintLayout internalConstraintLayout, @NonNull ProgressBar progressbar,
      @NonNull ImageButton recordingAnonBannerClose, @NonNull TextView recordingAnonBannerTxt,
      @NonNull RelativeLayout recordingAudioBarsLayout,
      @NonNull RelativeLayout recordingBannerAnon, @NonNull ImageButton recordingBannerLogout,
      @NonNull RelativeLayout recordingBannerPersonalDevice,
      @NonNull TextView recordingBannerTxt, @NonNull LinearLayout recordingBannersLayout,
      @NonNull RelativeLayout recordingButtonsLayout, @NonNull FrameLayout recordingFrameSwipe,
      @NonNull FrameLayout recordingFrameUploadsFragments,
      @NonNull FrameLayout recordingGradientLeft, @NonNull FrameLayout recordingIndicator,
      @NonNull ConstraintLayout recordingMainLayout,
      @NonNull TextView recordingNumberUploadsText,
      @NonNull OrientationChangeView recordingOrientationView,
      @NonNull TextView recordingProgressText, @NonNull TextView recordingTxtSize,
      @NonNull Chronometer recordingTxtTime,
      @NonNull UploadProgressLayout recordingUploadProgressbar,
      @NonNull RelativeLayout recordingUploadsLayout, @NonNull PreviewView viewFinder) {
    // Plain reference copies. Lookup and validation have already happened in bind, so nothing here
    // can fail.
    this.rootView = rootView;
    this.audioVisualizer = audioVisualizer;
    this.btnBluetoothIcon = btnBluetoothIcon;
    this.btnCameraSettings = btnCameraSettings;
    this.btnRecordingSettings = btnRecordingSettings;
    this.btnStartRecording = btnStartRecording;
    this.cameraViewWrapper = cameraViewWrapper;
    this.internalConstraintLayout = internalConstraintLayout;
    this.progressbar = progressbar;
    this.recordingAnonBannerClose = recordingAnonBannerClose;
    this.recordingAnonBannerTxt = recordingAnonBannerTxt;
    this.recordingAudioBarsLayout = recordingAudioBarsLayout;
    this.recordingBannerAnon = recordingBannerAnon;
    this.recordingBannerLogout = recordingBannerLogout;
    this.recordingBannerPersonalDevice = recordingBannerPersonalDevice;
    this.recordingBannerTxt = recordingBannerTxt;
    this.recordingBannersLayout = recordingBannersLayout;
    this.recordingButtonsLayout = recordingButtonsLayout;
    this.recordingFrameSwipe = recordingFrameSwipe;
    this.recordingFrameUploadsFragments = recordingFrameUploadsFragments;
    this.recordingGradientLeft = recordingGradientLeft;
    this.recordingIndicator = recordingIndicator;
    this.recordingMainLayout = recordingMainLayout;
    this.recordingNumberUploadsText = recordingNumberUploadsText;
    this.recordingOrientationView = recordingOrientationView;
    this.recordingProgressText = recordingProgressText;
    this.recordingTxtSize = recordingTxtSize;
    this.recordingTxtTime = recordingTxtTime;
    this.recordingUploadProgressbar = recordingUploadProgressbar;
    this.recordingUploadsLayout = recordingUploadsLayout;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the inflated layout's top view, the same object held in recordingMainLayout.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root's layout params from the resource are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout root itself, which bind
    // needs. The parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Attaching by hand requires a non-null parent; passing null with attachToParent true throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each lookup writes its id into id before searching, so after a break the variable names
    // exactly the view that was missing. The break skips the return and falls through to the throw
    // below.
    missingId: {
      id = R.id.audio_visualizer;
      // findChildViewById searches the views beneath rootView and returns null when none carries
      // the id, which is what each check below relies on.
      AudioVisualizerBars audioVisualizer = ViewBindings.findChildViewById(rootView, id);
      if (audioVisualizer == null) {
        break missingId;
      }

      id = R.id.btn_bluetooth_icon;
      ImageButton btnBluetoothIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnBluetoothIcon == null) {
        break missingId;
      }

      id = R.id.btn_camera_settings;
      ImageButton btnCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnCameraSettings == null) {
        break missingId;
      }

      id = R.id.btn_recording_settings;
      ImageButton btnRecordingSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordingSettings == null) {
        break missingId;
      }

      id = R.id.btn_start_recording;
      Button btnStartRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnStartRecording == null) {
        break missingId;
      }

      id = R.id.camera_view_wrapper;
      FrameLayout cameraViewWrapper = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewWrapper == null) {
        break missingId;
      }

      id = R.id.internalConstraintLayout;
      ConstraintLayout internalConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (internalConstraintLayout == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.recording_anon_banner_close;
      ImageButton recordingAnonBannerClose = ViewBindings.findChildViewById(rootView, id);
      if (recordingAnonBannerClose == null) {
        break missingId;
      }

      id = R.id.recording_anon_banner_txt;
      TextView recordingAnonBannerTxt = ViewBindings.findChildViewById(rootView, id);
      if (recordingAnonBannerTxt == null) {
        break missingId;
      }

      id = R.id.recording_audio_bars_layout;
      RelativeLayout recordingAudioBarsLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingAudioBarsLayout == null) {
        break missingId;
      }

      id = R.id.recording_banner_anon;
      RelativeLayout recordingBannerAnon = ViewBindings.findChildViewById(rootView, id);
      if (recordingBannerAnon == null) {
        break missingId;
      }

      id = R.id.recording_banner_logout;
      ImageButton recordingBannerLogout = ViewBindings.findChildViewById(rootView, id);
      if (recordingBannerLogout == null) {
        break missingId;
      }

      id = R.id.recording_banner_personal_device;
      RelativeLayout recordingBannerPersonalDevice = ViewBindings.findChildViewById(rootView, id);
      if (recordingBannerPersonalDevice == null) {
        break missingId;
      }

      id = R.id.recording_banner_txt;
      TextView recordingBannerTxt = ViewBindings.findChildViewById(rootView, id);
      if (recordingBannerTxt == null) {
        break missingId;
      }

      id = R.id.recording_banners_layout;
      LinearLayout recordingBannersLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingBannersLayout == null) {
        break missingId;
      }

      id = R.id.recording_buttons_layout;
      RelativeLayout recordingButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingButtonsLayout == null) {
        break missingId;
      }

      id = R.id.recording_frame_swipe;
      FrameLayout recordingFrameSwipe = ViewBindings.findChildViewById(rootView, id);
      if (recordingFrameSwipe == null) {
        break missingId;
      }

      id = R.id.recording_frame_uploads_fragments;
      FrameLayout recordingFrameUploadsFragments = ViewBindings.findChildViewById(rootView, id);
      if (recordingFrameUploadsFragments == null) {
        break missingId;
      }

      id = R.id.recording_gradient_left;
      FrameLayout recordingGradientLeft = ViewBindings.findChildViewById(rootView, id);
      if (recordingGradientLeft == null) {
        break missingId;
      }

      id = R.id.recording_indicator;
      FrameLayout recordingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (recordingIndicator == null) {
        break missingId;
      }

      // No lookup and no update of id here; the root is taken as recordingMainLayout directly. If
      // the layout's root is not a ConstraintLayout, this cast throws ClassCastException, not the
      // missing-view error. id keeps R.id.recording_indicator at this point, which does no harm
      // because nothing can break before the next assignment.
      ConstraintLayout recordingMainLayout = (ConstraintLayout) rootView;

      id = R.id.recording_number_uploads_text;
      TextView recordingNumberUploadsText = ViewBindings.findChildViewById(rootView, id);
      if (recordingNumberUploadsText == null) {
        break missingId;
      }

      id = R.id.recording_orientation_view;
      OrientationChangeView recordingOrientationView = ViewBindings.findChildViewById(rootView, id);
      if (recordingOrientationView == null) {
        break missingId;
      }

      id = R.id.recording_progress_text;
      TextView recordingProgressText = ViewBindings.findChildViewById(rootView, id);
      if (recordingProgressText == null) {
        break missingId;
      }

      id = R.id.recording_txt_size;
      TextView recordingTxtSize = ViewBindings.findChildViewById(rootView, id);
      if (recordingTxtSize == null) {
        break missingId;
      }

      id = R.id.recording_txt_time;
      Chronometer recordingTxtTime = ViewBindings.findChildViewById(rootView, id);
      if (recordingTxtTime == null) {
        break missingId;
      }

      id = R.id.recording_upload_progressbar;
      UploadProgressLayout recordingUploadProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (recordingUploadProgressbar == null) {
        break missingId;
      }

      id = R.id.recording_uploads_layout;
      RelativeLayout recordingUploadsLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingUploadsLayout == null) {
        break missingId;
      }

      // This is the last of twenty-nine lookups. For example, a layout lacking only view_finder
      // passes the first twenty-eight and then throws with the resource name of R.id.view_finder.
      id = R.id.view_finder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list exactly. Neighbours such as
      // recordingProgressText and recordingTxtSize share the TextView type, so a swap would still
      // compile but would bind views to the wrong fields.
      return new ActivityMainBinding((ConstraintLayout) rootView, audioVisualizer,
          btnBluetoothIcon, btnCameraSettings, btnRecordingSettings, btnStartRecording,
          cameraViewWrapper, internalConstraintLayout, progressbar, recordingAnonBannerClose,
          recordingAnonBannerTxt, recordingAudioBarsLayout, recordingBannerAnon,
          recordingBannerLogout, recordingBannerPersonalDevice, recordingBannerTxt,
          recordingBannersLayout, recordingButtonsLayout, recordingFrameSwipe,
          recordingFrameUploadsFragments, recordingGradientLeft, recordingIndicator,
          recordingMainLayout, recordingNumberUploadsText, recordingOrientationView,
          recordingProgressText, recordingTxtSize, recordingTxtTime, recordingUploadProgressbar,
          recordingUploadsLayout, viewFinder);
    }
    // getResourceName gives the full package:type/entry form of the failed id, which is what ends
    // up in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
