/*
 * Builds UploadDetailOptionsViewModel with the video, lifecycle owner, activity and optional
 * navigation it needs, which the default Android factory cannot pass. create returns that view
 * model cast to T whatever modelClass names.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.NavFragments

class UploadDetailOptionsViewModelFactory(val application: Application,val irisVideo: IrisVideo, val lifeCycleOwner: LifecycleOwner, val activity: Activity, val navFragments: NavFragments?): ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return UploadDetailOptionsViewModel(application, irisVideo, lifeCycleOwner, activity, navFragments) as T
    }
}
