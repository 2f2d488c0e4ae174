/*
 * Binds the recording settings screen: the inflate methods turn the activity_recording_settings
 * layout into a view tree and pass its root to bind. bind looks up twenty-four child views by
 * resource id and keeps them in final fields. Every path to a binding goes through bind, so a
 * caller that inflates the layout itself can call bind on the root directly. A binding is built
 * only when every listed view exists under a RelativeLayout root; otherwise a NullPointerException
 * names the first id not found.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.IndicatorRadioGroup;
import com.draronor.discoverykit.customviews.RadioIndicatorButton;

/**
 * Holds one reference per looked-up view; all fields are final and set once by the private
 * constructor, so a binding reflects the tree it was bound to and must be rebuilt if that tree is
 * replaced.
 */
public final class ActivityRecordingSettingsBinding implements ViewBinding {
  /**
   * The root passed to bind, kept private and exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView recordingDropGainPerSampleText;

  @NonNull
  public final TextView recordingDropGainText;

  @NonNull
  public final TextView recordingGainText;

  @NonNull
  public final RelativeLayout recordingSettingsAnonLayout;

  @NonNull
  public final CheckBox recordingSettingsCheckOnlyAudio;

  /**
   * This class sets no range, progress or listener on any of the three SeekBar fields; it only
   * stores the references found in the layout.
   */
  @NonNull
  public final SeekBar recordingSettingsDropGainPerSample;

  @NonNull
  public final SeekBar recordingSettingsDropGainThreshold;

  @NonNull
  public final RelativeLayout recordingSettingsFrontLayout;

  @NonNull
  public final SeekBar recordingSettingsGainBar;

  @NonNull
  public final Switch recordingSettingsNoiseSupression;

  @NonNull
  public final LinearLayout recordingSettingsQualityItem;

  @NonNull
  public final TextView recordingSettingsQualityItemText;

  @NonNull
  public final IndicatorRadioGroup recordingSettingsRadioGroupAnon;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupAnonOff;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupAnonOn;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupBack;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupFront;

  @NonNull
  public final IndicatorRadioGroup recordingSettingsRadioGroupFrontCamera;

  @NonNull
  public final IndicatorRadioGroup recordingSettingsRadioGroupScreenFade;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupScreenFadeNone;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupScreenFadeOn;

  @NonNull
  public final TextView recordingSettingsVideoResolutions;

  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final ImageView uploadDetailOptionArrowItemIcon;

  /**
   * Private so that bind is the only way to build a binding, which ensures every argument has
   * passed a null check before it reaches a field. Arguments follow the field order, and since
   * many share a type, swapping two at the call site would compile and bind the wrong view.
   */
  private ActivityRecordingSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView recordingDropGainPerSampleText, @NonNull TextView recordingDropGainText,
      @NonNull TextView recordingGainText, @NonNull RelativeLayout recordingSettingsAnonLayout,
      @NonNull CheckBox recordingSettingsCheckOnlyAudio,
      @NonNull SeekBar recordingSettingsDropGainPerSample,
      @NonNull SeekBar recordingSettingsDropGainThreshold,
      @NonNull RelativeLayout recordingSettingsFrontLayout, @NonNull SeekBar recordingSettingsGainBar,
      @NonNull Switch recordingSettingsNoiseSupression,
      @NonNull LinearLayout recordingSettingsQualityItem,
      @NonNull TextView recordingSettingsQualityItemText,
      @NonNull IndicatorRadioGroup recordingSettingsRadioGroupAnon,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupAnonOff,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupAnonOn,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupBack,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupFront,
      @NonNull IndicatorRadioGroup recordingSettingsRadioGroupFrontCamera,
      @NonNull IndicatorRadioGroup recordingSettingsRadioGroupScreenFade,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupScreenFadeNone,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupScreenFadeOn,
      @NonNull TextView recordingSettingsVideoResolutions, @NonNull ScrollView scrollView1,
      @NonNull ImageView uploadDetailOptionArrowItemIcon) {
    this.rootView = rootView;
    this.recordingDropGainPerSampleText = recordingDropGainPerSampleText;
    this.recordingDropGainText = recordingDropGainText;
    this.recordingGainText = recordingGainText;
    this.recordingSettingsAnonLayout = recordingSettingsAnonLayout;
    this.recordingSettingsCheckOnlyAudio = recordingSettingsCheckOnlyAudio;
    this.recordingSettingsDropGainPerSample = recordingSettingsDropGainPerSample;
    this.recordingSettingsDropGainThreshold = recordingSettingsDropGainThreshold;
    this.recordingSettingsFrontLayout = recordingSettingsFrontLayout;
    this.recordingSettingsGainBar = recordingSettingsGainBar;
    this.recordingSettingsNoiseSupression = recordingSettingsNoiseSupression;
    this.recordingSettingsQualityItem = recordingSettingsQualityItem;
    this.recordingSettingsQualityItemText = recordingSettingsQualityItemText;
    this.recordingSettingsRadioGroupAnon = recordingSettingsRadioGroupAnon;
    this.recordingSettingsRadioGroupAnonOff = recordingSettingsRadioGroupAnonOff;
    this.recordingSettingsRadioGroupAnonOn = recordingSettingsRadioGroupAnonOn;
    this.recordingSettingsRadioGroupBack = recordingSettingsRadioGroupBack;
    this.recordingSettingsRadioGroupFront = recordingSettingsRadioGroupFront;
    this.recordingSettingsRadioGroupFrontCamera = recordingSettingsRadioGroupFrontCamera;
    this.recordingSettingsRadioGroupScreenFade = recordingSettingsRadioGroupScreenFade;
    this.recordingSettingsRadioGroupScreenFadeNone = recordingSettingsRadioGroupScreenFadeNone;
    this.recordingSettingsRadioGroupScreenFadeOn = recordingSettingsRadioGroupScreenFadeOn;
    this.recordingSettingsVideoResolutions = recordingSettingsVideoResolutions;
    this.scrollView1 = scrollView1;
    this.uploadDetailOptionArrowItemIcon = uploadDetailOptionArrowItemIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout instance given to bind, not a copy or a fresh inflation.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller decides where it goes.
   */
  @NonNull
  public static ActivityRecordingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot even when attaching is wanted: parent, if non-null, only
    // supplies the root's layout params, and inflate then returns the layout's own root rather
    // than parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_recording_settings, parent, false);
    // Attaching is done by hand; attachToParent true requires a non-null parent, since addView is
    // called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    // A lookup failure in bind surfaces here as a NullPointerException, after root may already
    // have been added to parent.
    return bind(root);
  }

  /**
   * Looks up each required view in a fixed order and stops at the first that is absent. For
   * example, if the layout had no recording_gain_text, the first two lookups succeed, id is set to
   * recording_gain_text's id, the null check breaks out, and the exception names that id while the
   * later views are never searched.
   */
  @NonNull
  public static ActivityRecordingSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource id.
    int id;
    // The labeled block lets every null check jump to one shared error path below instead of
    // repeating the message-building code twenty-four times.
    missingId: {
      // If rootView is not a ViewGroup, it has no children to search, so this first lookup already
      // takes the error path.
      id = R.id.recording_drop_gain_per_sample_text;
      // findChildViewById searches the descendants of rootView, not rootView itself, and the
      // result is assigned to the declared widget type, so a view of another class carrying this
      // id fails with ClassCastException rather than the missing-view exception.
      TextView recordingDropGainPerSampleText = ViewBindings.findChildViewById(rootView, id);
      if (recordingDropGainPerSampleText == null) {
        break missingId;
      }

      // The order of these checks matters only for which id the exception reports when more than
      // one view is absent.
      id = R.id.recording_drop_gain_text;
      TextView recordingDropGainText = ViewBindings.findChildViewById(rootView, id);
      if (recordingDropGainText == null) {
        break missingId;
      }

      id = R.id.recording_gain_text;
      TextView recordingGainText = ViewBindings.findChildViewById(rootView, id);
      if (recordingGainText == null) {
        break missingId;
      }

      id = R.id.recording_settings_anon_layout;
      RelativeLayout recordingSettingsAnonLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsAnonLayout == null) {
        break missingId;
      }

      id = R.id.recording_settings_check_only_audio;
      CheckBox recordingSettingsCheckOnlyAudio = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsCheckOnlyAudio == null) {
        break missingId;
      }

      id = R.id.recording_settings_drop_gain_per_sample;
      SeekBar recordingSettingsDropGainPerSample = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsDropGainPerSample == null) {
        break missingId;
      }

      id = R.id.recording_settings_drop_gain_threshold;
      SeekBar recordingSettingsDropGainThreshold = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsDropGainThreshold == null) {
        break missingId;
      }

      id = R.id.recording_settings_front_layout;
      RelativeLayout recordingSettingsFrontLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsFrontLayout == null) {
        break missingId;
      }

      id = R.id.recording_settings_gain_bar;
      SeekBar recordingSettingsGainBar = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsGainBar == null) {
        break missingId;
      }

      id = R.id.recording_settings_noise_supression;
      Switch recordingSettingsNoiseSupression = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsNoiseSupression == null) {
        break missingId;
      }

      id = R.id.recording_settings_quality_item;
      LinearLayout recordingSettingsQualityItem = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsQualityItem == null) {
        break missingId;
      }

      id = R.id.recording_settings_quality_item_text;
      TextView recordingSettingsQualityItemText = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsQualityItemText == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_anon;
      IndicatorRadioGroup recordingSettingsRadioGroupAnon = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupAnon == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_anon_off;
      RadioIndicatorButton recordingSettingsRadioGroupAnonOff = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupAnonOff == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_anon_on;
      RadioIndicatorButton recordingSettingsRadioGroupAnonOn = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupAnonOn == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_back;
      RadioIndicatorButton recordingSettingsRadioGroupBack = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupBack == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_front;
      RadioIndicatorButton recordingSettingsRadioGroupFront = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupFront == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_front_camera;
      IndicatorRadioGroup recordingSettingsRadioGroupFrontCamera = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupFrontCamera == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_screen_fade;
      IndicatorRadioGroup recordingSettingsRadioGroupScreenFade = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupScreenFade == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_screen_fade_none;
      RadioIndicatorButton recordingSettingsRadioGroupScreenFadeNone = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupScreenFadeNone == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_screen_fade_on;
      RadioIndicatorButton recordingSettingsRadioGroupScreenFadeOn = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupScreenFadeOn == null) {
        break missingId;
      }

      id = R.id.recording_settings_video_resolutions;
      TextView recordingSettingsVideoResolutions = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsVideoResolutions == null) {
        break missingId;
      }

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      id = R.id.upload_detail_option_arrow_item_icon;
      ImageView uploadDetailOptionArrowItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailOptionArrowItemIcon == null) {
        break missingId;
      }

      // Reached only after all twenty-four lookups succeed; the cast requires the layout's root to
      // be a RelativeLayout and throws ClassCastException otherwise, after the child lookups have
      // already run.
      return new ActivityRecordingSettingsBinding((RelativeLayout) rootView,
          recordingDropGainPerSampleText, recordingDropGainText, recordingGainText,
          recordingSettingsAnonLayout, recordingSettingsCheckOnlyAudio,
          recordingSettingsDropGainPerSample, recordingSettingsDropGainThreshold,
          recordingSettingsFrontLayout, recordingSettingsGainBar, recordingSettingsNoiseSupression,
          recordingSettingsQualityItem, recordingSettingsQualityItemText,
          recordingSettingsRadioGroupAnon, recordingSettingsRadioGroupAnonOff,
          recordingSettingsRadioGroupAnonOn, recordingSettingsRadioGroupBack,
          recordingSettingsRadioGroupFront, recordingSettingsRadioGroupFrontCamera,
          recordingSettingsRadioGroupScreenFade, recordingSettingsRadioGroupScreenFadeNone,
          recordingSettingsRadioGroupScreenFadeOn, recordingSettingsVideoResolutions, scrollView1,
          uploadDetailOptionArrowItemIcon);
    }
    // Reached only through a break, so id holds the resource id of the first view not found;
    // getResourceName turns it into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so inflate needs no try block; a layout that lacks a
    // bound id fails at bind time instead of on first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
