/*
 * Inflates a layout with the receiver's context, using the receiver as root for layout params, and
 * by default returns the view unattached.
 */
@file:JvmName("SystemCheckRecyclerAdapterKt")

package com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(parent: ViewGroup, layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
