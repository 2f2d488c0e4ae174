@file:JvmName("SplashScreenActivityKt")

package com.draronor.discoverykit.usecases.splash

import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Handler
import android.widget.ImageView
import io.reactivex.Completable

// Cross-fades from the current drawable to the given one and completes once the transition has run
fun ImageView.setImageDrawableWithAnimation(drawable: Drawable, duration: Int = 900): Completable
        = Completable.create { subscriber ->
    var currentDrawable = this.drawable;
    // With nothing to fade from, the new image is shown at once and completes immediately.
    if (currentDrawable == null) { this.setImageDrawable(drawable); subscriber.onComplete(); return@create }
    val td = TransitionDrawable(arrayOf(currentDrawable, drawable)); this.setImageDrawable(td); td.startTransition(duration);
    // Completes after the same duration as the fade. Handler() binds to the subscribing thread's
    // looper, the main thread here.
    Handler().postDelayed({ subscriber.onComplete() }, duration.toLong())
}
