/*
 * Base activity that records itself as the application's current activity on each resume and holds
 * the fragment navigator that BaseFragment reads.
 */
package com.draronor.discoverykit.application

import androidx.appcompat.app.AppCompatActivity
import com.draronor.discoverykit.utils.NavFragments

open class BaseActivity : AppCompatActivity() {
    open lateinit var navFragments: NavFragments
    override fun onResume() {
        super.onResume()
        DraroNorApplication.instance.currentActivity = this
    }
}
