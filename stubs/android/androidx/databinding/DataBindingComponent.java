// Stand-in for the androidx.databinding runtime (databinding-runtime), which no registry serves here: the members the
// committed binding classes and ConnectionSettingsFragment use. The annotations, Observable and CallbackRegistry come
// from databinding-common.
package androidx.databinding;

public interface DataBindingComponent {
}
