/*
 * Drives the screen where the user picks a personal or shared device: it shows the saved choice,
 * saves a shared choice at once, and for a personal choice opens a login screen and reacts to its
 * result. Database reads and the personal save run in GlobalScope coroutines, and their view
 * updates switch back to the main dispatcher.
 */
package com.draronor.discoverykit.usecases.personalSharedSettings.presentation.presenter

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.usecases.login.LoginFragment
import com.draronor.discoverykit.usecases.personalSharedSettings.domain.PersonalSettingsInteractor
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view.PersonalSettingsView
import com.draronor.discoverykit.utils.NavFragments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When firstTime is true no saved choice is shown. If navFragments is null, the login screen is
 * never added and goBack is skipped.
 */
class PersonalSettingsPresenter(
    val context: Context,
    val lifecycleOwner: LifecycleOwner,
    val view: PersonalSettingsView,
    val interactor: PersonalSettingsInteractor,
    val firstTime: Boolean,
    val navFragments: NavFragments?) {

    fun onCreate() {
        //if not first time, show the saved selection
        if(!firstTime) {
            if(interactor.isPersonalDevice()){
                view.personalSelected()
            }else{
                view.sharedSelected()
            }
        }

        // The stored user is read off the main thread, and a null result leaves the view
        // unchanged.
        GlobalScope.launch {
            interactor.getUserFromDatabase()?.let {
                withContext(Dispatchers.Main) {
                    view.showUserSaved(it)
                }
            }
        }
    }

    fun refresh() {
        if(!firstTime) {
            if(interactor.isPersonalDevice()){
                view.personalSelected()
            }else{
                view.sharedSelected()
            }
        }else{
            // On first run refresh clears the selection, while onCreate leaves the view untouched
            // in that case.
            view.nonSelected()
        }
    }

    /**
     * When Shared is selected
     */
    fun sharedDevice() {
        interactor.saveSharedDevice()
        view.sharedSelected()
        view.onOptionSaved()
    }

    /**
     * When personal is selected go to login screen
     */
    fun personalDeviceSelected() {
        val loginFragment = LoginFragment()
        // The observer is bound to lifecycleOwner, so results arrive only while that owner is
        // active.
        loginFragment.result.observe(lifecycleOwner, Observer {
            when(it) {
                is Result.Ok -> {
                    // The login screen is popped before the save starts, and a null username or
                    // password makes the !! throw inside the coroutine.
                    navFragments?.goBack()
                    view.personalSelected()
                    GlobalScope.launch {
                        interactor.savePersonalDevice(it.value.username!!, it.value.password!!)
                        interactor.getUserFromDatabase()?.let {
                            withContext(Dispatchers.Main) {
                                //Update the view
                                view.showUserSaved(it)
                                view.showToast(context.getString(R.string.personal_settings_success_text,it.username))
                                view.onOptionSaved()
                            }
                        }
                    }
                }
                is Result.Err -> {
                    // On failure the view falls back to shared, and the error text goes to the
                    // login fragment, which is still shown.
                    view.sharedSelected()
                    loginFragment.errorMessage = it.error.localizedMessage
                }
            }
        })
        navFragments?.add(loginFragment, addToBackStack = true)
    }
}
