package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.usecases.connectionSettings.ConnectionSettingsModel;

/**
 * Data-binding base of activity_connection_settings; ConnectionSettingsActivityBindingImpl fills
 * the views and holds the variable. toolbar is the binding of the include with id my_toolbar.
 */
public abstract class ConnectionSettingsActivityBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton radioProduction;

  @NonNull
  public final RadioButton radioStg;

  @NonNull
  public final ToolbarBinding toolbar;

  @Bindable
  protected ConnectionSettingsModel mViewModel;

  protected ConnectionSettingsActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton radioProduction, RadioButton radioStg,
      ToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.radioProduction = radioProduction;
    this.radioStg = radioStg;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable ConnectionSettingsModel viewModel);

  @Nullable
  public ConnectionSettingsModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ConnectionSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConnectionSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ConnectionSettingsActivityBinding>inflateInternal(inflater,
        R.layout.activity_connection_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ConnectionSettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ConnectionSettingsActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ConnectionSettingsActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ConnectionSettingsActivityBinding) bind(component, view,
        R.layout.activity_connection_settings);
  }
}
