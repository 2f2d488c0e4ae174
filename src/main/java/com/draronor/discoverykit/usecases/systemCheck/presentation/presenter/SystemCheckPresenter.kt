/*
 * Builds an ordered list of device and service checks, runs them one after another when a test
 * starts, and reports how many passed. onCreate() must run first because it fills list, which
 * test(), checkPassed() and stopTest() all read. Two LiveData flags drive the screen: the test
 * button hides during a run and returns when the run ends or recording permission is refused.
 */
package com.draronor.discoverykit.usecases.systemCheck.presentation.presenter

import androidx.core.app.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.draronor.discoverykit.R
import com.draronor.discoverykit.managers.PermissionManager
import com.draronor.discoverykit.usecases.systemCheck.domain.model.AmazonUploadSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.AudioCapturerSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.InternetConnectionSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.DraroNorServerSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.LocationSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheckStatus
import com.draronor.discoverykit.usecases.systemCheck.domain.model.TimeDateSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.VideoCapturerSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.WriteStorageSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.SystemCheckView

import io.reactivex.Completable

class SystemCheckPresenter(val view: SystemCheckView, val activity: ComponentActivity) {

    /**
     * Reading this before onCreate() has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var list: List<SystemCheck>
    val permissionManager = PermissionManager(activity)

    private val _testButtonVisible = MutableLiveData(true)
    val testButtonVisible: LiveData<Boolean>
        get() = _testButtonVisible

    private val _resultsVisible = MutableLiveData(false)
    val resultsVisible: LiveData<Boolean>
        get() = _resultsVisible

    fun onCreate() {
        // The order here is the order the checks run in test(), since their Completables are
        // concatenated.
        list = arrayListOf(
            VideoCapturerSystemCheck(activity.getString(R.string.system_check_video_capturer), activity),
            AudioCapturerSystemCheck(activity.getString(R.string.system_check_audio_capturer), activity),
            WriteStorageSystemCheck(activity.getString(R.string.system_check_storage_permission), activity),
            DraroNorServerSystemCheck(activity.getString(R.string.system_check_iris_server), activity),
            LocationSystemCheck(activity.getString(R.string.system_check_location_permission), activity),
            InternetConnectionSystemCheck(activity.getString(R.string.system_check_connection), activity),
            TimeDateSystemCheck(activity.getString(R.string.system_check_date), activity),
            AmazonUploadSystemCheck(activity.getString(R.string.system_check_aws), activity)
        )

        view.setupList(list)
    }

    fun test() {
        // postValue hands the value to the main thread later, so observers may see these changes
        // after test() has returned.
        _testButtonVisible.postValue(false)
        _resultsVisible.postValue(true)

        // When this returns false no check runs, and the test button shows again so the user can
        // retry.
        if (permissionManager.requestRecording()) {
            list.forEach { it.reset() }

            list
                .map { it.run() }
                .apply {
                    // concat subscribes to each Completable only after the previous one completes,
                    // so checks run strictly in list order, and the button reappears only after
                    // the last one finishes.
                    Completable
                        .concat(this)
                        .doOnComplete {  _testButtonVisible.postValue(true) }
                        .subscribe()
                }
        } else {
            _testButtonVisible.postValue(true)
        }
    }

    fun checkPassed() {
        // Only Ok counts as passed. For example, 6 Ok results out of 8 checks give checksPassed(6,
        // 8).
        val checksOkCount = list
            .filter { it.checkStatus == SystemCheckStatus.Ok }
            .count()

        view.checksPassed(checksOkCount, list.count())
    }

    fun stopTest() {
        // Only the first AmazonUploadSystemCheck in the list, if there is one, is cleaned; no
        // other check is touched.
        list.filterIsInstance(AmazonUploadSystemCheck::class.java).firstOrNull()?.clean()
    }
}
