/*
 * Callable object that, when invoked, asks the activity's presenter to log out if needed.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

class RecordingActivityLogout(private val activity: RecordingActivity) : () -> Unit {
    override fun invoke() {
        logout()
    }

    private fun logout() {
        activity.presenter.logoutIfNeeded()
    }

}
