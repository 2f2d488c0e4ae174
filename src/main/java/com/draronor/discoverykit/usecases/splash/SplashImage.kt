/*
 * Pairs a drawable with the cross-fade duration, in milliseconds, used when showing it.
 */
package com.draronor.discoverykit.usecases.splash

import android.graphics.drawable.Drawable

data class SplashImage(val drawable: Drawable, val delayAnimation: Int)
