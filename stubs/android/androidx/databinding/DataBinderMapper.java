// Stand-in for the androidx.databinding runtime (databinding-runtime), which no registry serves here: the members the
// committed binding classes and ConnectionSettingsFragment use. The annotations, Observable and CallbackRegistry come
// from databinding-common.
package androidx.databinding;

import android.view.View;

/** Finds the binding class of a layout; the app supplies androidx.databinding.DataBinderMapperImpl. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
