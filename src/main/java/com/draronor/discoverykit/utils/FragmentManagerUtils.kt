/*
 * Removes every fragment the manager currently holds in one transaction, committed asynchronously.
 */
package com.draronor.discoverykit.utils

import androidx.fragment.app.FragmentManager

fun FragmentManager.removeAll() {
    val transaction = this.beginTransaction()

    for (fragmentTransaction in this.fragments) {
        transaction.remove(fragmentTransaction)
    }

    transaction.commit()
}
