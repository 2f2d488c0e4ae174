/*
 * Signs a user in through AuthRepository and keeps the on-device user records in
 * IrisUserDataManager in step with what the server returns. login runs the request on GlobalScope
 * and reports the stored user or an Error through callbacks on the main thread, while login2
 * suspends and returns a Result. Both copy the entered password onto the server's user info, cache
 * the avatar through AvatarsManager, and then either insert a new record or overwrite the existing
 * one before applying the authorization key and settings. login2 can also accept a stored user
 * whose password matches when offline or when the server reports maintenance.
 */
package com.draronor.discoverykit.data.login

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.android_sdk.data.login.IrisUserInfo
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.android_sdk.networking.IrisErrorMessageResponse
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.repository.AuthRepository
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.errorText
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.ConnectivityManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.AuthStatus
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.utils.AvatarsManager
import com.draronor.discoverykit.utils.friendlyError

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

/**
 * LoginManager class - Manager accounts
 */
class LoginManager(val context: Context) {

    var disposable: Disposable? = null
    private val connectivity = ConnectivityManager(context)
    val userDataManager = IrisUserDataManager(context)
    private val avatarsManager = AvatarsManager()

    /**
     * Connectivity is checked at call time, so the same failure yields the no-internet text when
     * offline and the general login text otherwise.
     */
    fun defaultError(): Error {
        return if (connectivity.isCurrentlyConnected()) {
            Error(context.resources.getString(R.string.error_login))
        } else {
            Error(context.resources.getString(R.string.error_login_no_internet_connection))
        }
    }

    /**
     * Logs in against the server and reports the result through the callbacks on the main thread.
     */
    fun login(username: String, password: String,
              callbackOk: (IrisUser) -> Unit, callbackError: (Error) -> Unit, needsOnline: Boolean = false, isTest: Boolean = false) {
        IrisLogger.logInfo("LoginManager:login: $username")

        val requestBody = IrisLoginRequest(username, password)
        val isConnected = connectivity.isCurrentlyConnected()
        // Being offline only stops the call when needsOnline is true; otherwise the request is
        // still attempted and its failure is reported below. loginError() gets no body here, so it
        // returns defaultError().
        if (!isConnected && needsOnline) {
            callbackError(loginError())
            return
        }

        // login
        GlobalScope.launch {
            val api  = AtlasAPIBuilder.getInstance(context).api()
            val response = AuthRepository(api, ResponseHandler()).login(requestBody, isTest)

            // True only when a user was stored and callbackOk already ran. Null data, or insertNew
            // returning null, gives false so that the error callback runs instead.
            val handledAsSucces = response.data?.let {
                // save password in object
                it.login.user.password = password

                // save avatar locally
                it.login.user.avatar?.s3Uri?.url?.let { imageUrlString ->
                    avatarsManager.saveFile(it.login.user.userId, imageUrlString, context)
                }

                var isOk = false
                // Records are matched by username, not by userId.
                if (!userDataManager.userExist(it.login.user.username)) {
                    // for new profile - generate new user
                    userDataManager.insertNew(it.login.user)?.let { user ->
                        user.authStatus = AuthStatus.Online
                        // Unlike login2, this path leaves lessonCodeRequired as it was.
                        user.authorizationKey = it.login.authorization.authorizationKey
                        user.limitVideoQuality = it.login.settings.maxVideoQuality ?: VideoQuality.default
                        user.anonymisedRequired = it.login.settings.anonymise ?: false
                        userDataManager.saveUser(user)
                        withContext(Dispatchers.Main) {
                            callbackOk(user)
                        }
                        isOk = true
                    }
                } else {
                    // for profile which are on device -> synchronise data from server
                    userDataManager.userBy(it.login.user.username)!!.let { user ->

                        // update user by new data
                        user.replaceWith(it.login.user)
                        user.authorizationKey = it.login.authorization.authorizationKey
                        // replaceWith already copied the server info's password, which was set to
                        // the entered password above, so this assignment repeats the same value.
                        user.password = password
                        user.authStatus = AuthStatus.Online
                        user.limitVideoQuality = it.login.settings.maxVideoQuality ?: VideoQuality.default
                        user.anonymisedRequired = it.login.settings.anonymise ?: false
                        userDataManager.saveUser(user)
                        withContext(Dispatchers.Main) {
                            callbackOk(user)
                        }
                        isOk = true
                    }
                }
                return@let isOk
            } ?: kotlin.run {
                return@run false
            }

            // if successfully handled call callback, otherwise call error
            if (handledAsSucces.not()) {
                // The friendly text from the server error is preferred. When there is none, the
                // response message is wrapped in an Error.
                val error = response.irisError?.friendlyError ?: Error(response.message)
                withContext(Dispatchers.Main) {
                    callbackError(error)
                }
            }
        }
    }

    /** Suspending login; falls back to the stored user when offline or during maintenance. */
    suspend fun login2(username: String, password: String, needsOnline: Boolean = true, isTest: Boolean = false): Result<IrisUser, Error> {
        IrisLogger.logInfo("LoginManager:login2: $username")

        // The offline shortcut applies only when needsOnline is false. An unknown user or a
        // different password falls through to the network request, which then takes the failure
        // branch.
        if (!connectivity.isCurrentlyConnected() && !needsOnline) {
            userDataManager.userBy(username)?.let { user ->
                if (user.password == password) {
                    return Result.ok(user)
                }
            }
        }

        val requestBody = IrisLoginRequest(username, password)
        val api  = AtlasAPIBuilder.getInstance(context).api()
        val response = AuthRepository(api, ResponseHandler()).login(requestBody, isTest)
        return response.data?.let {
            // save password in object
            it.login.user.password = password

            // save avatar locally
            it.login.user.avatar?.s3Uri?.url?.let { imageUrlString ->
                avatarsManager.saveFile(it.login.user.userId, imageUrlString, context)
            }

            // Whether this branch creates a record or updates an existing one depends on the
            // username from the server, not on the username argument.
            if (!userDataManager.userExist(it.login.user.username)) {
                // for new profile - generate new user
                val newUser = userDataManager.insertNew(it.login.user)
                newUser?.let { user ->
                    user.authStatus = AuthStatus.Online
                    user.authorizationKey = it.login.authorization.authorizationKey
                    user.limitVideoQuality = it.login.settings.maxVideoQuality ?: VideoQuality.default
                    user.lessonCodeRequired = it.login.settings.lessonCodes ?: IrisLoginSettings.SettingAvailability.DISABLED
                    user.anonymisedRequired = it.login.settings.anonymise ?: false
                    // With isTest a new record is inserted and then deleted, but the filled-in
                    // user object is still returned as Ok.
                    if (isTest) {
                        // a test call only checks the credentials, so the stored user is removed again
                        userDataManager.deleteUser(user)
                    } else {
                        userDataManager.saveUser(user)
                    }
                    return Result.ok(user)
                }
            } else {
                // for profile which are on device -> synchronise data from server
                userDataManager.userBy(it.login.user.username)!!.let { user ->

                    // update user by new data
                    user.replaceWith(it.login.user)
                    user.authorizationKey = it.login.authorization.authorizationKey
                    user.password = password
                    user.authStatus = AuthStatus.Online
                    user.limitVideoQuality = it.login.settings.maxVideoQuality ?: VideoQuality.default
                    user.lessonCodeRequired = it.login.settings.lessonCodes ?: IrisLoginSettings.SettingAvailability.DISABLED
                    user.anonymisedRequired = it.login.settings.anonymise ?: false
                    // a test call only checks the credentials, so the profile already on the device is left as it was
                    if (!isTest) {
                        userDataManager.saveUser(user)
                    }
                    return Result.ok(user)
                }
            }
            // no user could be created: handled as a failure below
            return@let null

        } ?: kotlin.run {
            // default if fails
            val error = response.irisError?.friendlyError ?: Error(response.message)
            // Callers that require the server get the error directly, with no fallback to stored
            // data.
            if (needsOnline) {
                return Result.err(error)
            }

            // During maintenance, a stored profile is accepted if its saved password equals the
            // entered one. For example, username "anna" with password "x1" logs in offline-style
            // when the stored record has "x1", and gets the error otherwise.
            if (response.irisError?.errorMessage == IrisErrorMessage.MAINTENANCE) {
                userDataManager.userBy(username)?.let { clientProfile ->
                    if (clientProfile.password == password) {
                        return Result.ok(clientProfile)
                    }
                }
            }
            // in case of no client profile
            return Result.err(error)
        }
    }

    /**
     * Generate login error
     */
    private fun loginError(errorBody: ResponseBody? = null): Error {
        // Parses an error body as IrisErrorMessageResponse and uses its errorText when present. A
        // missing body, a missing message or malformed JSON falls back to defaultError(). The only
        // call in this class passes no body.
        var error: Error? = null
        errorBody?.let {
            try {
                val errorResponse: IrisErrorMessageResponse = Gson().fromJson(
                    errorBody.charStream(),
                    IrisErrorMessageResponse::class.java
                )
                // Both checks are needed because message and its errorText may each be null.
                if (errorResponse.message != null && errorResponse.message?.errorText != null)
                    error = Error(errorResponse.message?.errorText)
            } catch (e: JsonSyntaxException) {
                // unparsable body: the default error is used below
            }
        }

        if (error == null) {
            error = defaultError()
        }
        return error!!
    }

    private fun IrisUserInfo.toIrisUser(): IrisUser {
        return IrisUser(
            userId,
            0,
            username,
            firstName,
            lastName,
            null,
            null,
            null,
            null,
            null,
            null,
            false
        )
    }

    /**
     * Overwrites only last name, first name, password and userId. Avatar, authStatus and the other
     * settings keep their values unless the caller sets them afterwards. As a member extension it
     * can only be called with a LoginManager in scope.
     */
    fun IrisUser.replaceWith(user: IrisUserInfo) {
        lastName = user.lastName
        firstName = user.firstName
        password = user.password
        userId = user.userId
    }

}
