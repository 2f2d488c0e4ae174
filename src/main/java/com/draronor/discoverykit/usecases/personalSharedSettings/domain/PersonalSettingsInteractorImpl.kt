/*
 * Carries out personal-settings operations by delegating to a personal device manager, a login
 * manager and a user data manager, all built from one context. Device mode and credentials come
 * from the personal device manager. User records are then looked up in the user data manager using
 * the stored credentials.
 */
package com.draronor.discoverykit.usecases.personalSharedSettings.domain

import android.content.Context
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisUser

class PersonalSettingsInteractorImpl(val context: Context): PersonalSettingsInteractor {

    val personalDeviceManager = PersonalDeviceManager(context)
    val loginManager = LoginManager(context)
    val irisUserData = IrisUserDataManager(context)

    override fun isPersonalDevice(): Boolean = personalDeviceManager.isPersonalDevice()

    override fun hasBeenSet(): Boolean = personalDeviceManager.hasPersonalDeviceOptionBeenSet()

    override suspend fun savePersonalDevice(username: String, password: String) {
        personalDeviceManager.savePersonalDeviceCredentials(username, password)
        // Called after the credentials are saved, with the same username.
        irisUserData.userExist(username)
    }

    override fun saveSharedDevice() {
        personalDeviceManager.setSharedDevice()
    }

    /**
     * Returns null unless the device is marked personal.
     */
    override fun getPersonalDevice(): Pair<String, String>? =
        if(personalDeviceManager.isPersonalDevice()) personalDeviceManager.personalDevice() else null

    override suspend fun getUserFromDatabase(): IrisUser? {
        val userCredentials = personalDeviceManager.personalDevice()
        // Looks the user up by the first element of the stored pair. With no stored pair, it
        // returns null without querying.
        return if (userCredentials != null) irisUserData.userBy(userCredentials.first)
        else null
    }

    override fun currentRegion() : IrisRegion {
        // A new IrisRegionManager is created on each call.
        return IrisRegionManager(context).currentRegion
    }
}
