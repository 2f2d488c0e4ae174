/*
 * Shows a splash screen that cross-fades three images on one ImageView, then opens
 * RecordingActivity and finishes itself. onCreate sets a starting image, onResume chains the fades
 * as Completables, and onPause disposes the chain, so every resume rebuilds and restarts the
 * sequence.
 */
package com.draronor.discoverykit.usecases.splash

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.draronor.discoverykit.BuildConfig
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseActivity
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SplashScreenActivity : BaseActivity() {

    private var splashDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies before any views are created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // The recording-only flavor skips the splash animation entirely
        if (BuildConfig.FLAVOR == "rcrd") {
            startActivity(Intent(this, RecordingActivity::class.java))
            finish()
            return
        } else {
            setContentView(R.layout.activity_splash)
            // Gives the first fade a drawable to fade from; an empty view would show iris_discover
            // at once with no transition.
            this.findViewById<ImageView>(R.id.splash_image_switcher)
                    .setImageDrawable(resources.getDrawable(R.drawable.iris_no_tag))
        }
    }

    override fun onResume() {
        super.onResume()
        val iris = SplashImage(resources.getDrawable(R.drawable.iris_discover), 900)
        val develop = SplashImage(resources.getDrawable(R.drawable.iris_discover_develop), 900)
        val share = SplashImage(resources.getDrawable(R.drawable.iris_discover_develop_share), 900)

        // Each andThen subscribes the next fade only after the previous one completes, so with 900
        // ms each, RecordingActivity opens about 2.7 s after resume.
        splashDisposable = this.findViewById<ImageView>(R.id.splash_image_switcher)
                .setImageDrawableWithAnimation(iris.drawable, iris.delayAnimation)
                .andThen(this.findViewById<ImageView>(R.id.splash_image_switcher)
                        .setImageDrawableWithAnimation(develop.drawable, develop.delayAnimation))
                .andThen(this.findViewById<ImageView>(R.id.splash_image_switcher)
                        .setImageDrawableWithAnimation(share.drawable, share.delayAnimation))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    startActivity(Intent(this, RecordingActivity::class.java))
                    finish()
                }
    }

    override fun onPause() {
        // Disposing drops the completion that the pending delayed handler still delivers, so
        // leaving the screen early does not open RecordingActivity.
        splashDisposable?.dispose()
        splashDisposable = null
        super.onPause()
    }
}
