package com.draronor.discoverykit.utils

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlin.reflect.KClass

/**
 * Stack of the fragments shown in one container. Each new fragment is added on top of the ones
 * below it; going back removes the top one and refreshes the fragment it uncovers.
 */
class NavFragments(private val fragmentManager: FragmentManager, @IdRes private val containerId: Int) {

    private val fragments = ArrayList<BaseFragment>()
    private val inBackStack = HashSet<BaseFragment>()
    private val containsSubject = BehaviorSubject.createDefault(false)

    /**
     * Emits whether any fragment is shown, each time that changes.
     */
    val containsFragments: Observable<Boolean> = containsSubject.distinctUntilChanged()

    val currentFragment: BaseFragment?
        get() = fragments.lastOrNull()

    fun getNumFragments() = fragments.size

    fun add(fragment: BaseFragment, animate: Boolean = true, addToBackStack: Boolean = false) {
        fragments.add(fragment)
        if (addToBackStack) inBackStack.add(fragment)
        fragmentManager.add(fragment, containerId, animate, addToBackStack)
        containsSubject.onNext(true)
    }

    /**
     * The top fragment, if any, makes way for the given one.
     */
    fun replace(fragment: BaseFragment, animate: Boolean = true) {
        fragments.lastOrNull()?.let { pop(it, animate) }
        add(fragment, animate)
    }

    fun goBack() {
        fragments.lastOrNull()?.let { pop(it, true) }
        currentFragment?.onRefresh()
    }

    /**
     * Goes back until a fragment of the given class is on top (or none is left).
     */
    fun goBack(fragmentClass: KClass<out Fragment>) {
        while (fragments.isNotEmpty() && !fragmentClass.isInstance(fragments.last())) {
            pop(fragments.last(), true)
        }
        currentFragment?.onRefresh()
    }

    fun removeAll() {
        fragments.reversed().forEach { pop(it, true) }
    }

    /**
     * Called by a fragment when it is destroyed, also when it was removed by other means.
     */
    fun destroyed(fragment: BaseFragment) {
        fragments.remove(fragment)
        inBackStack.remove(fragment)
        containsSubject.onNext(fragments.isNotEmpty())
    }

    private fun pop(fragment: BaseFragment, animate: Boolean) {
        fragments.remove(fragment)
        if (inBackStack.remove(fragment)) {
            fragmentManager.popBackStack()
        } else {
            val transaction = fragmentManager.beginTransaction()
            if (animate) transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
            transaction.remove(fragment).commitAllowingStateLoss()
        }
        containsSubject.onNext(fragments.isNotEmpty())
    }
}

/**
 * Adds the fragment to the container, sliding it in from the right when animated.
 */
fun FragmentManager.add(fragment: Fragment, @IdRes containerId: Int, animate: Boolean = true, addToBackStack: Boolean = false) {
    val transaction = beginTransaction()
    if (animate) transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left)
    transaction.add(containerId, fragment)
    if (addToBackStack) transaction.addToBackStack(null)
    transaction.commitAllowingStateLoss()
}
