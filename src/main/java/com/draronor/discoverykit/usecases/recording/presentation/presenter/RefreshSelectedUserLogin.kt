/*
 * Logs in again with stored personal credentials, where first is the username and second the
 * password. On success, the returned user becomes userSelected on the main thread. On a failed
 * login while online, it shows one login alert at a time. That alert either saves a new password
 * and refreshes the user, or switches the device to shared mode. A failed login while offline
 * changes nothing.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.utils.Alerts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RecordingPresenter.refreshSelectedUserLogin(pairPersonalUser: Pair<String, String>) {
    val resultLogin = interactor.login(pairPersonalUser.first, pairPersonalUser.second)

    if (resultLogin is Result.Ok) {
        withContext(Dispatchers.Main) {
            userSelected = resultLogin.value
        }
    } else if (resultLogin is Result.Err && interactor.isConnectedToInternet()) {
        // Stops a second alert from stacking; both alert callbacks reset this field to null so a
        // later failure can show the alert again.
        if (alertLoginAppeared != null) return
        withContext(Dispatchers.Main) {
            alertLoginAppeared = Alerts.showLoginAlert(activity, pairPersonalUser.first,
                activity.getString(R.string.personal_incorrect_password_refresh_user_message),
                {
                    personalDevice.savePersonalDeviceCredentials(pairPersonalUser.first, it)
                    // Runs only after the new password has been saved, so the refresh uses the
                    // updated credentials.
                    refreshSelectedUser()
                    alertLoginAppeared = null
                },
                {
                    personalDevice.setSharedDevice()
                    alertLoginAppeared = null
                },activity.getString(R.string.login_dialog_update_password_button),
                activity.getString(R.string.login_dialog_signout_button))
        }
    }
}
