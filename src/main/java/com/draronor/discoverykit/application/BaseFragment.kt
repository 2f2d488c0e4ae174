/*
 * Common fragment base that wires the shared toolbar once the view exists, sends back presses to
 * the host activity's navigator, and tears down on destroy. Subclasses set the toolbar icon and
 * title ids and isDismissable. The host must be a BaseActivity whose navFragments is already set;
 * otherwise the cast or the lateinit read in navigation throws.
 */
package com.draronor.discoverykit.application

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.draronor.discoverykit.R
import com.draronor.discoverykit.utils.NavFragments
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment {
    @DrawableRes
    open val toolbarDrawableId: Int? = null
    @StringRes
    open val toolbarTitleId: Int? = null
    open var isDismissable = true
    val compositeDisposable = CompositeDisposable()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)
    constructor() : super()

    val navigation: NavFragments
        get() =
            (activity as BaseActivity).navFragments

    open fun onBackPressed() {
        navigation.goBack()
    }

    open fun onRefresh() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A clickable root takes the touches itself, so taps do not fall through to views
        // underneath it.
        view.isClickable = true

        // The layout must contain a Toolbar with id toolbar, because findViewById returns null
        // otherwise and the call on it throws.
        if (isDismissable) {
            this.view!!.findViewById<Toolbar>(R.id.toolbar)
                .setNavigationIcon(R.drawable.outline_arrow_back_ios_white_36)
            this.view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                onBackPressed()
            }
        }

        // Applied only when a subclass supplies a non-null id; the icon and title views are looked
        // up inside the toolbar.
        toolbarDrawableId?.let {
            this.view!!.findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.toolbar_icon).setImageDrawable(
                view.context.getDrawable(it)
            )
        }

        toolbarTitleId?.let {
            this.view!!.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).text =
                view.context.getString(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The navigator is told first. Calling dispose after clear also makes any later add to
        // compositeDisposable dispose its item at once.
        navigation.destroyed(this)

        compositeDisposable.clear()
        compositeDisposable.dispose()
    }
}
