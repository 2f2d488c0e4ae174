/*
 * Drives a recorded video's server-side steps: creating a reflection record, getting upload
 * authorization, confirming a finished upload and fetching reflection info. Each step reads the
 * user's authorization key from the video's reflection. createReflection can log in again to get a
 * key and then call itself, and reflectionInfo authenticates through RxApi when the key is
 * missing. uploadVideo stores the returned storage parameters on the video as awsDetails, and
 * completed later reads awsDetails.vmk, so uploadVideo must succeed first. Suspend functions
 * return a Result, while uploadVideo and reflectionInfo report through callbacks.
 */
package com.draronor.discoverykit.data

import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryRequest
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.confirm.IrisConfirmResponse
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionResponse
import com.draronor.android_sdk.data.reflectionInfo.IrisReflectionInfo
import com.draronor.android_sdk.model.ChronosMetadata
import com.draronor.android_sdk.model.UploadMetadata
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.networking.Status
import com.draronor.android_sdk.repository.AuthRepository
import com.draronor.android_sdk.repository.ReflectionsRepository
import com.draronor.discoverykit.BuildConfig
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.managers.PermissionManager
import com.draronor.discoverykit.model.AuthStatus
import com.draronor.discoverykit.model.IrisChronosMetadata
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.stringSize
import com.draronor.discoverykit.utils.friendlyError
import com.draronor.discoverykit.utils.Resolutions
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.UUID

/**
 * Holds one RxApi and one CompositeDisposable per instance; the login and permission managers can
 * be injected, otherwise they are built from the same context.
 */
class IrisReflectionManager constructor(
    val context: Context,
    val loginManager: LoginManager = LoginManager(context),
    val permissionManager: PermissionManager = PermissionManager(context)
) {

    /**
     * Used only by reflectionInfo for its authenticate-then-fetch chain.
     */
    private val rxApi = RxApi(context)

    /**
     * Collects every subscription made by reflectionInfo.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Used by uploadVideo for the primary authorization call; completed builds its own API object
     * instead.
     */
    val authRepository =
        AuthRepository(AtlasAPIBuilder.getInstance(context).api(), ResponseHandler())

    /**
     * With an authorization key it sends a new UUID, the UTC start date, start and stop times, the
     * title and the lesson code. Without a key it logs in with the stored password, writes the new
     * key onto the user and calls itself again.
     */
    suspend fun createReflection(
        video: IrisVideo,
        isTest: Boolean = false
    ): Result<IrisCreateReflectionResponse, Error> {

        Log.d("dk", "createReflection: $video")

        val files = HashMap<String, String>()

        video.reflection?.tittle?.let { title ->
            files["title"] = title
        }

        // The date is formatted as year/month/day and the times as 24-hour hour:minute. Both
        // formatters are switched to UTC below, so a recording started at 15:07 local time in a
        // UTC+1 zone is sent as 14:07.
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
        val simpleTimeFormat = SimpleDateFormat("HH:mm")

        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        simpleTimeFormat.timeZone = TimeZone.getTimeZone("UTC")

        video.reflection?.user?.authorizationKey?.let { authorizationKey ->
            Log.d("dk", "creating reflection: ")

            // An absent title is sent as an empty string, while lessonCode may be passed as null.
            val tittle = video.reflection?.tittle ?: ""
            val reflectionsRepository =
                ReflectionsRepository(
                    AtlasAPIBuilder.getInstance(context).api(),
                    ResponseHandler()
                )

            // A new random UUID is generated on every call, including the call made after a fresh
            // login.
            val uuid = UUID.randomUUID().toString()
            // A missing start or stop date leaves the matching string null.
            val dateString = video.recordStartDate?.let { simpleDateFormat.format(it) }
            val startTimeString = video.recordStartDate?.let { simpleTimeFormat.format(it) }
            val stopTimeString = video.recordStopDate?.let { simpleTimeFormat.format(it) }
            val lessonCode = video.reflection?.lessonCode
            val reflection =
                reflectionsRepository.createReflection(
                    authorizationKey,
                    uuid,
                    dateString,
                    startTimeString,
                    stopTimeString,
                    tittle,
                    lessonCode
                )

            // Only SUCCESS and ERROR get their own handling; any other status becomes a generic
            // error.
            return when (reflection.status) {
                Status.SUCCESS -> {

                    Log.d("dk", "onResponse: ${reflection.data}")

                    IrisLogger.logInfo(video.reflection, "createReflection success")
                    // A SUCCESS response must carry data here, or the call throws.
                    Result.ok(reflection.data!!)
                }
                Status.ERROR -> {
                    Log.d("dk", "Error creating the reflection")
                    reflection.message?.let { message ->
                        IrisLogger.logError(video.reflection, "createReflection", message)
                    }

                    // A friendly error derived from the server error is preferred. Otherwise the
                    // message uses the server's errorMessage value, and then the response message.
                    val errorMessage = reflection.irisError?.friendlyError

                    Result.err(

                        errorMessage
                            ?: Error("Error creating the reflection: ${if (reflection.irisError?.errorMessage?.value != null) reflection.irisError?.errorMessage?.value else reflection.message}")
                    )

                }
                else -> {
                    Result.err(Error("Internal issue"))
                }
            }

        } ?: run {
            // Reached only when there is no authorization key. With a user it tries a fresh login;
            // without one it fails as unauthorized.
            video.reflection?.user?.let { user ->

                val password = user.password
                // Without a stored password a fresh login is impossible, so a localized error is
                // returned.
                if (password == null) {
                    val message = context.resources.getString(R.string.error_no_password)
                    return Result.err(Error(message))
                }

                // Log in again to obtain an authorization key, then retry
                return loginManager.login2(
                    user.username!!,
                    password
                ).let { result ->
                    when (result) {
                        is Result.Err -> Result.err(result.error)
                        is Result.Ok -> {

                            // The new key is written to the user before the status check, so it is
                            // kept even when the offline error is returned.
                            video.reflection?.user?.authorizationKey =
                                result.value.authorizationKey

                            // A login whose status is not Online returns the no-internet error
                            // instead of trying creation again.
                            if (result.value.authStatus != AuthStatus.Online) {
                                return Result.err(
                                    Error(
                                        context.resources.getString(
                                            R.string.upload_no_internet_error
                                        )
                                    )
                                )
                            }
                            // Calls itself again, now with the newly stored key on the user.
                            createReflection(video, isTest)
                        }
                    }
                }
            } ?: run {
                Log.d("dk", "run block The user hasn't been authorized")
                IrisLogger.logError(video.reflection, "createReflection:user not authorized")

                return Result.err(Error("The user hasn't been authorized"))
            }
        }
    }

    /**
     * Copies the size text, duration, start date string and title from the video into the metadata
     * before it is converted for upload.
     */
    private fun setupFromVideo(chronosMetadata: IrisChronosMetadata, video: IrisVideo) {

        chronosMetadata.videoFileSize = video.fileSizeText()
        chronosMetadata.recordingDuration = video.duration()
        chronosMetadata.recordedDate = video.recordStartDateString
        chronosMetadata.title = video.reflection?.tittle

    }

    /**
     * Requests primary upload authorization and delivers the result to callback. Test mode sends
     * id 1, the test key and the test database; otherwise it sends the reflection's id and the
     * mobile key. The request runs in GlobalScope, so it is not tied to any caller's lifecycle.
     */
    fun uploadVideo(
        irisVideo: IrisVideo,
        callback: (Result<AuthorizePrimaryResponse, Error>) -> Unit,
        isTest: Boolean = false
    ) {

        // Must run before the request is built, because toChronos reads the fields this fills in.
        irisVideo.reflection?.chronosMetadata?.let { chronosMetadata ->
            setupFromVideo(chronosMetadata, irisVideo)
        }

        // Test uploads use a fixed reflection id
        val mobileId = if (isTest) 1 else irisVideo.reflection!!.reflectionId

        val platform: String = Platform.android.toString()
        val osVersion = Build.VERSION.RELEASE
        val appVersion = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"

        val uploadMetadata = UploadMetadata(platform, appVersion, osVersion)

        // id must be non-null, so a reflection without reflectionId throws here before any network
        // call.
        val authorizePrimaryRequest =
            AuthorizePrimaryRequest(
                id = mobileId!!,

                chronos = irisVideo.reflection?.chronosMetadata?.toChronos(),
                device = uploadMetadata,
                kitBuild = irisVideo.versionRecorded
            )

        val userAuthorizationKey = irisVideo.reflection?.user?.authorizationKey

        // This check comes after the request is built, so a missing reflectionId throws before
        // this error can be reported.
        if (userAuthorizationKey == null) {
            callback(Result.err(Error("The user hasn't been authorized")))
            return
        }

        // db and productionMode are sent only in test mode; otherwise both are null.
        val db = if (isTest) {
            "iostest"
        } else {
            null
        }

        val productionMode = if (isTest) {
            "PRODUCTION_MODE_PLACEHOLDER"
        } else {
            null
        }

        val apiKey = if (isTest) {
            "mobile_key"
        } else {
            "MOBILE_API_KEY_PLACEHOLDER"
        }

        // A missing recorded version is sent as an empty string.
        val version = irisVideo.versionRecorded ?: ""

        IrisLogger.logInfo(irisVideo.reflection, "uploadVideo:authorization")
        GlobalScope.launch {
            val authorizePrimaryResponse =
                authRepository.primaryAuth(
                    authorizePrimaryRequest,
                    userAuthorizationKey,
                    BuildConfig.VERSION_NAME,
                    version,
                    apiKey,
                    db,
                    productionMode
                )
            // Non-null data counts as success. The upload parameters are stored on the video as
            // awsDetails, which completed depends on later.
            authorizePrimaryResponse.data?.let { authorizePrimaryResponse ->

                val apiUrl =
                    authorizePrimaryResponse.upload.parameters.objectNamePrefix + "/1234567890_part_1.mov"
                // The object name is the server's prefix plus a fixed part name; for example,
                // prefix "abc" gives "abc/1234567890_part_1.mov".
                irisVideo.awsDetails = IrisVideo.AwsDetails(
                    authorizePrimaryResponse.upload.parameters.secretAccessKey,
                    authorizePrimaryResponse.upload.parameters.accessKey,
                    authorizePrimaryResponse.upload.parameters.securityToken,
                    authorizePrimaryResponse.upload.parameters.bucket,
                    authorizePrimaryResponse.upload.parameters.endpoint,
                    apiUrl,
                    authorizePrimaryResponse.upload.vmk
                )
                IrisLogger.logInfo(irisVideo, "uploadVideo:authorization:OK")
                // Both the success and failure callbacks run on Dispatchers.Main.
                withContext(Dispatchers.Main) {
                    callback(Result.ok(authorizePrimaryResponse))
                }

            } ?: authorizePrimaryResponse.run {
                // On failure the friendly error is preferred, with an Error built from the
                // response message as the fallback.
                authorizePrimaryResponse.irisError?.friendlyError
                    ?: Error(authorizePrimaryResponse.message)
            }.let {
                withContext(Dispatchers.Main) {
                    callback(Result.err(it))
                }
            }
        }
    }

    /**
     * Builds the server-side ChronosMetadata from the local metadata plus device facts: the
     * Bluetooth adapter name and the camera's available resolutions as size strings. It is a
     * member extension so that it can reach the manager's context and permissionManager. id must
     * be non-null, or this throws.
     */
    fun IrisChronosMetadata.toChronos(): ChronosMetadata {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Without Bluetooth permission the name is sent as null, and the adapter is not read.
        val bluetoothName =
            if (permissionManager.isBluetoothPermissionEnabled()) bluetoothManager.adapter.name else null
        val resolutions = Resolutions(context)
        val correlationId = ChronosMetadata(
            this.id!!,
            this.stoppedBy,
            this.recordedDate,
            this.camera,
            this.videoQuality,
            this.audioGain,
            bluetoothName
        )

        // Fields outside the constructor are copied one by one; camera is assigned again with the
        // same value the constructor received.
        correlationId.title = this.title
        correlationId.camera = this.camera
        correlationId.internetConnection = this.internetConnection
        correlationId.recordingDuration = this.recordingDuration
        correlationId.videoFileSize = this.videoFileSize
        correlationId.firstFrameFixed = this.firstFrameFixed
        correlationId.bluetoothMic = this.bluetoothMic
        // The local resolution field is sent under the name mediaSpecs.
        correlationId.mediaSpecs = this.resolution
        correlationId.anonymised = this.anonymised
        // If Resolutions returns null for either list, that list stays null rather than becoming
        // empty.
        correlationId.availableResolutions = resolutions.cameraResAvailable()
            ?.map { it.stringSize() }
        correlationId.available169Resolutions = resolutions.camera169ResAvailable()
            ?.map { it.stringSize() }

        // A missing session count is sent as 0.
        correlationId.totalRecordingsThisAppSession =
            this.totalRecordingsThisAppSession ?: 0

        return correlationId
    }

    private fun handleAuthorizationError(

    ) {

    }

    /**
     * Confirms a finished upload using the video's SHA-256 and keys. awsDetails must already be
     * set by uploadVideo; if it is not, the throw happens inside the try and comes back as an Err.
     * Any exception is returned as an Err rather than rethrown.
     */
    suspend fun completed(irisVideo: IrisVideo): Result<IrisConfirmResponse, Error> {

        val userAuthorizationKey = irisVideo.reflection?.user?.authorizationKey

        if (userAuthorizationKey == null) {
            return Result.err(Error("The user hasn't been authorized"))
        }

        // The encryption key is sent Base64-encoded from its UTF-8 bytes, with the line breaks
        // added by DEFAULT removed; a null key stays null.
        val vmk = irisVideo.encryptionKey?.let {
            val data: ByteArray = it.toByteArray(charset("UTF-8"))
            Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "")
        }

        return try {
            val atlasAPI = AtlasAPIBuilder.getInstance(context).api()

            // A missing sha256 is sent as an empty string. Both the locally encoded key and the
            // server-issued vmk from awsDetails are sent.
            val response = atlasAPI.confirmationUploadCoroutine(
                AuthRepository.mobileApiKey,
                userAuthorizationKey,
                irisVideo.sha256 ?: "",
                BuildConfig.VERSION_NAME,
                vmk,
                irisVideo.awsDetails!!.vmk
            )
            IrisLogger.logInfo(irisVideo.reflection, "completed_upload")
            Result.ok(response)
        } catch (e: Exception) {
            // The exception's localized message is both logged and returned as the error text.
            IrisLogger.logError(irisVideo.reflection, "completed_upload", e.localizedMessage)
            Result.err(Error(e.localizedMessage))
        }
    }

    /**
     * With a user but no key, it authenticates first, stores the new key on the user, and then
     * chains the fetch with flatMap, so the fetch runs only after login succeeds. Otherwise it
     * fetches directly. An error from either step reaches the error callback.
     */
    fun reflectionInfo(
        reflection: IrisReflection,
        callback: (Result<IrisReflectionInfo, Error>) -> Unit
    ) {
        val reflectionsObserverble =
            if (reflection.user?.authorizationKey == null && reflection.user != null) {
                rxApi.authenticate(reflection.user!!).flatMap { autenticationInfo ->
                    reflection.user?.authorizationKey =
                        autenticationInfo.login.authorization.authorizationKey
                    rxApi.reflectionInfo(reflection)
                }
            } else {
                rxApi.reflectionInfo(reflection)
            }

        // No scheduler is set here, so both callbacks run wherever the RxApi observable emits.
        val disposable = reflectionsObserverble.subscribe(
            {
                callback(Result.ok(it))
            },
            {
                callback(Result.err(Error(it.localizedMessage)))
            }
        )

        // Added to compositeDisposable so this subscription can be disposed together with the
        // others.
        compositeDisposable.add(disposable)
    }
}
