/*
 * Declares what the recording domain layer offers to a presenter: lifecycle hooks, Bluetooth
 * headset control and status, storage and connectivity checks, personal or shared device login,
 * and creating and saving videos. Login comes in two forms. One is a suspending call that returns
 * Result<IrisUser, Error>, which refreshSelectedUserLogin uses. The other reports through success
 * and error callbacks and takes an optional IrisReflection.
 */
package com.draronor.discoverykit.usecases.recording.domain

import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

interface RecordingInteractorInterface {
    //Interactor
    fun onCreate()

    fun onStop()

    fun onStart()

    fun onFinishRecording()

    //RecordingMode
    fun startBluetoothHeadset()

    fun stopBluetoothHeadset()

    fun isFirstRun(): Boolean

    fun startLocationIfFirstRun()

    //RecordingReqs
    fun megAvailable(): Long

    fun getPercentage(): Int

    fun isConnectedToInternet(): Boolean

    fun enoughSpace(starting: Boolean): Boolean

    fun updateBadge()

    fun isBluetoothHeadsetConnected(): Boolean

    fun getBluetoothDeviceName(): String?

    fun getBluetoothDeviceInfo(): String

    fun getBluetoothDeviceBatteryOk(): Boolean

    //Videos
    fun enoughSpace(irisVideo: IrisVideo): Boolean

    //Shared device
    fun personalSharedModeSelected()

    fun personalDevice(): Pair<String, String>?

    suspend fun personalUser(): IrisUser?

    suspend fun login(username: String, password: String): Result<IrisUser, Error>

    fun getNumUploads(): Int

    //Remote logging
    fun login(reflection: IrisReflection?, username: String, password: String, callbackOk:(IrisUser) -> Unit, callbackError:(Error) -> Unit)

    //Save/Create/Increment new video
    suspend fun saveVideo(irisVideo: IrisVideo)

    /**
     * user defaults to null, so callers may create a video without naming a user.
     */
    suspend fun createNewVideo(user: IrisUser? = null): IrisVideo
}
