/*
 * Wraps the audio bar layout, which has no views that need a lookup. inflate adds the layout to
 * parent and binds parent as the root, so getRoot returns the caller's container.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.draronor.discoverykit.R;

import java.util.Objects;

public final class ViewAudioBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ViewAudioBarBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAudioBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_audio_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewAudioBarBinding bind(@NonNull View rootView) {
    // This is the only check bind makes; any non-null view is accepted as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewAudioBarBinding(rootView);
  }
}
