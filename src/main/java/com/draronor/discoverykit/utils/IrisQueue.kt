/*
 * Keeps the in-memory list of recorded videos and moves each one through encryption, reflection
 * creation on the server, login and hand-off to IrisUploader. Videos arrive from the database when
 * the queue is built and later through add. Finished encryption, a periodic timer, a restored
 * connection and a re-entered password all lead to retryIfNoUploading, which picks the eligible
 * videos and runs addToUploadQueue in a coroutine. A second timer asks the server about completed
 * uploads, and a verified video loses its key and its local file. The videos list is replaced
 * rather than mutated, and every write to it happens under this instance's lock.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.util.Log
import com.draronor.android_sdk.data.reflectionInfo.ReflectionStatus
import com.draronor.android_sdk.data.reflectionInfo.VideoPrepState
import com.draronor.android_sdk.networking.IrisError
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.ChronosMetaManager
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisReflectionManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.managers.ConnectivityManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.managers.IrisNotificationsManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.model.UploadStatusListener
import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkManager
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.WeakHashMap

/**
 * Registers itself as the uploader's listener in init, so upload progress comes back through
 * onUploadStatusChanged.
 */
class IrisQueue(internal val context: Context) : IrisUploaderListener {
    private val uploadManager = IrisUploader.getInstance()
    /**
     * Readers filter or iterate whatever list is current, because add, remove and the initial load
     * assign a new list instead of changing this one.
     */
    private var videos: List<IrisVideo> = listOf()

    internal val encryptorManager = EncryptorManager()
    /**
     * The newest recording comes first.
     */
    fun getAllVideos() = videos.sortedByDescending { it.recordStartTime }
    /**
     * Carries alerts for the UI: the first-use mobile network confirmation and the password prompt
     * after an invalid login. Subscribers receive only alerts emitted after they subscribe.
     */
    val alertMsg: PublishSubject<AlertMsg> = PublishSubject.create()

    fun videoById(id: Int): IrisVideo? {
        return videos.find { it.id == id }
    }
    /**
     * Computed again on every read; its size is the badge count.
     */
    val videosNotUploaded get() = videos.filter { !it.isUploaded }

    internal val irisVideoDataManager = IrisVideoDataManager(context)
    private val irisReflectionManager = IrisReflectionManager(context)
    private val irisReflectionDataManager = IrisReflectionDataManager(context)
    private val irisUserData = IrisUserDataManager(context)
    private val chronosMetaManager = ChronosMetaManager(context)
    private val loginManager = LoginManager(context)
    private val personalDevice = PersonalDeviceManager(context)
    private val notificationsManager = IrisNotificationsManager(context)

    private val connectivityManager: ConnectivityManager

    init {
        // Loading runs in the background, so until it finishes videos holds only newly added
        // recordings and retries or lookups see nothing else.
        GlobalScope.launch {
            val loaded = fetchVideosFromDatabase()
            synchronized(this@IrisQueue) {
                // Videos added through add while loading ran stay in front, and loaded videos are
                // appended only if contains does not already find them.
                videos = videos + loaded.filter { !videos.contains(it) }
            }
        }
        updateBadge()
        uploadManager.listener = this
        connectivityManager = ConnectivityManager(context)
        // The list is reset and retried only when the observer emits true; false values are
        // ignored.
        connectivityManager.connectionActivatedObserver.subscribeOn(Schedulers.io())
                .subscribe({
                    if (it) {
                        // Every video's attempt count is reset before the retry, so videos that
                        // used up their attempts are tried again.
                        videos.forEach { it.restartUploadAttempts() }
                        retryIfNoUploading()
                    }
                })

        // Both timers are started with 60 * 1000 as each of their two arguments.
        startRetryTimer()
        startHermesTimer()
    }

    internal fun updateBadge() {
        notificationsManager.setBage(videosNotUploaded.size)
    }

    private suspend fun fetchVideosFromDatabase(): List<IrisVideo> {
        val videos = irisVideoDataManager.videos()

        Log.d("dk", "fetchVideosFromDatabase videos: $videos")
        videos.forEach { video ->
            video.reflection = irisReflectionDataManager.reflectionFromVideo(video)
            // The stored uploaded flag restores the completed status, so retryIfNoUploading skips
            // the video and checkHermesStatus checks it.
            if (video.isUploaded) video.uploadStatus = UploadStatus.completed
            video.reflection?.let {
                it.chronosMetadata = chronosMetaManager.metadataFrom(it)
                it.user = irisUserData.userById(it.userId)
                // If no user matches the stored userId and a personal device has been set, the
                // user is looked up by the first value of the personal device pair instead.
                if (it.user == null && personalDevice.hasPersonalDeviceOptionBeenSet()) {
                    it.user = personalDevice.personalDevice()?.let { irisUserData.userBy(it.first) }
                }
            }
            // Encryption is started only for unencrypted videos whose file still exists on disk.
            // It runs in its own coroutine, so loading does not wait for it.
            if (!video.isVideoEncrypted && video.file?.exists() == true) {
                GlobalScope.launch { startEncrypting(video) }
            }
        }
        // Videos with no reflection are deleted through the data manager and left out of the
        // returned list.
        val nullVideos = videos.filter { it.reflection == null }
        nullVideos.forEach {
            IrisLogger.logInfo(it, "IrisQueue: nullVideos delete")
            irisVideoDataManager.deleteVideo(it)
        }

        return videos.filter { it.reflection != null }
    }

    private fun startRetryTimer() = startCoroutineTimer(60 * 1000, 60 * 1000) {
        retryIfNoUploading()
    }

    private fun startHermesTimer() = startCoroutineTimer(60 * 1000, 60 * 1000) {
        checkHermesStatus()
    }.also { checkHermesStatus() }

    @Synchronized
    fun add(video: IrisVideo) {

        // A video already present is not added twice, but encryption and a retry still run for it.
        if (!videos.contains(video)) {
            videos = arrayListOf(video) + videos
        }

        // Encryption, the retry and the badge update run off the caller's thread. Only the badge
        // update is switched to the main thread.
        GlobalScope.launch {
            if (!video.isVideoEncrypted) {
                startEncrypting(video)
            }
            retryIfNoUploading()
            withContext(Dispatchers.Main) {
                updateBadge()
            }
        }
    }

    internal suspend fun startEncrypting(video: IrisVideo) {
        withContext(Dispatchers.IO) {
            // Returns early for videos that are already encrypted, already uploaded or being
            // encrypted, so repeated calls from load, add and restart do not encrypt twice.
            if (video.isVideoEncrypted || video.isUploaded || video.uploadStatus == UploadStatus.encrypting) return@withContext
            // Progress values from the encryptor are ignored.
            val encryptionResult: (Int) -> Unit = { }
            val result = encryptorManager.encryptVideo(video, encryptionResult)
            when (result) {
                is Result.Ok -> {
                    IrisLogger.logInfo(video, "startEncrypting:encryptVideo OK")
                    // The status is reset and saved before the retry, so the now encrypted video
                    // passes the isVideoEncrypted filter in retryIfNoUploading.
                    video.resetStatus()
                    irisVideoDataManager.updateVideo(video)
                    retryIfNoUploading()
                }
                is Result.Err -> {
                    ejecuteActionsFromErrorIfNeeded(video, result.error)
                    IrisLogger.logErrorVideo(video, "startEncrypting:encryptVideo", result.error.localizedMessage)
                    setError(video, result.error)
                }
            }
        }
    }

    fun restart(video: IrisVideo) {
        // Queued status and fresh attempts make the video eligible again in retryIfNoUploading's
        // filter.
        video.uploadStatus = UploadStatus.queued
        video.restartUploadAttempts()
        // A video whose encryption failed is encrypted again first; that retries the queue itself.
        if (video.isVideoEncrypted) retryIfNoUploading() else GlobalScope.launch { startEncrypting(video) }
    }

    @Synchronized
    fun remove(video: IrisVideo) {
        if (videos.contains(video)) {
            // Removal compares by reference, while contains above uses equals.
            videos = videos.filter { video !== it }
        } else {
            return
        }
        CurrentVideoManager.instance.currentVideoChanged()
        updateBadge()
    }

    /**
     * Returns true only on a mobile connection when the permission has not been asked yet. It
     * marks the permission as asked and shows a confirmation whose action is empty. The caller
     * skips this round, so the next retry either proceeds or, if mobile network is disabled,
     * reports the error.
     */
    private fun checkFirstTimeUsingMobileNetwork(): Boolean {
        if (connectivityManager.isMobileConnection() && !MobileNetworkManager.getInstance().mobileNetworkPermissionAsked) {
            MobileNetworkManager.getInstance().mobileNetworkPermissionAsked = true
            IrisLogger.logInfo("IrisQueue:checkFirstTimeUsingMobileNetwork")
            alertMsg.onNext(AlertMsg.ConfirmationAlertMsg(context.getString(R.string.mobile_network_first_time_text), {}))
            MobileNetworkManager.getInstance().mobileNetworkPermissionAsked = true
            return true
        }
        return false
    }

    @Synchronized
    fun retryIfNoUploading() {

        // Eligible means not completed, not encrypting, not authenticating, allowed to upload and
        // already encrypted.
        val videosToUpload = videos.filter {
            it.uploadStatus != UploadStatus.completed
                    && it.uploadStatus != UploadStatus.encrypting
                    && it.uploadStatus != UploadStatus.authenticating
                    && it.canUpload
                    && it.isVideoEncrypted
        }

        // This check comes before the isUploading check. The mobile network error is set on the
        // eligible videos even while an upload is running, and nothing is handed on.
        if (!MobileNetworkManager.getInstance().isMobileNetworkEnabled
                && connectivityManager.isMobileConnection()
                && MobileNetworkManager.getInstance().mobileNetworkPermissionAsked) {
            IrisLogger.logInfo("Mobile Network disabled error")
            videosToUpload.forEach {
                it.error = Error(context.getString(R.string.mobile_network_error))
            }
            return
        }

        // Only one upload pass runs at a time. With nothing to upload the method returns before
        // the first-use alert, so that alert appears only when there is work.
        if (uploadManager.isUploading()) return
        if (videosToUpload.isEmpty()) return
        if (checkFirstTimeUsingMobileNetwork()) return


        // The pass runs outside this lock. addToUploadQueue takes the lock again only to pick each
        // video.
        GlobalScope.launch {
            addToUploadQueue(videosToUpload)
        }

    }

    @Synchronized
    fun checkHermesStatus() {
        // Only completed videos whose file still exists are checked. videoServerVerified deletes
        // the file, so a verified video drops out of later checks.
        videos.filter { it.uploadStatus == UploadStatus.completed && it.file?.exists() == true }.forEach {
            checkVideoWithHermes(it)
        }
    }

    private fun checkVideoWithHermes(video: IrisVideo) {
        // Assumes every completed video has a reflection, because the !! throws if it is null.
        irisReflectionManager.reflectionInfo(video.reflection!!) { reflectionInfo ->
            IrisLogger.logInfo(video, "IrisQueue:checkVideoWithHermes $reflectionInfo")
            when (reflectionInfo) {
                is Result.Ok -> {
                    when (reflectionInfo.value.reflectionStatus.status) {
                        // A hash match counts as verified. So does a mismatch whose prepState is
                        // READY. A mismatch in any other state sets an error, and any other status
                        // is left for the next tick.
                        ReflectionStatus.HASH_MATCH -> videoServerVerified(video)
                        ReflectionStatus.HASH_MISS_MATCH -> {
                            if (reflectionInfo.value.reflectionStatus.prepState == VideoPrepState.READY) {
                                IrisLogger.logInfo(video, "HASH_MISS_MATCH_PREP_READY")
                                videoServerVerified(video)
                            } else {
                                video.error = Error(context.getString(R.string.hash_miss_match))
                                CurrentVideoManager.instance.currentVideoChanged()
                            }
                        }
                        else -> {}
                    }
                }
                is Result.Err -> {
                    // A failed lookup can trigger the password prompt and also becomes the video's
                    // error.
                    ejecuteActionsFromErrorIfNeeded(video, reflectionInfo.error)
                    video.error = reflectionInfo.error
                    CurrentVideoManager.instance.currentVideoChanged()
                }
            }
        }
    }

    /**
     * Clears the key in memory, deletes only the file on disk and keeps the record. The stored key
     * is removed in a separate coroutine that the caller does not wait for.
     */
    internal fun videoServerVerified(video: IrisVideo) {
        video.encryptionKey = null
        irisVideoDataManager.deleteVideoOnlyFromDisk(video)
        GlobalScope.launch {
            irisVideoDataManager.removeEncrtyptionKey(video)
        }
    }

    /**
     * Sets a title only when the current one is blank and the reflection has a user. For example,
     * a count of 2 gives "<firstName> - Reflection 3". The !! throws if the user has no username.
     */
    private fun setDefaultTitleIfNeeded(video: IrisVideo) {
        if (video.reflection?.tittle.isNullOrBlank())
            video.reflection?.let {
                it.user?.let {
                    val count = personalDevice.videoCountAndIncrementByUser(it.username!!)
                    video.reflection?.tittle = "${it.firstName} - Reflection ${count + 1}"
                }
            }
    }

    private suspend fun addToUploadQueue(videos: List<IrisVideo>) {

        // Handles one video per call, then recurses on the remaining list.
        // Marking the video as authenticating in the same step as picking it makes the recursive
        // call's firstOrNull skip it, so each call handles a new video and the recursion ends. It
        // also keeps retryIfNoUploading, and a second run that a retry close behind started, from
        // taking the video again.
        val video = synchronized(this) {
            videos.firstOrNull { it.uploadStatus != UploadStatus.authenticating }?.also { it.uploadStatus = UploadStatus.authenticating }
        } ?: return

        setDefaultTitleIfNeeded(video)

        CurrentVideoManager.instance.currentVideoChanged()

        Log.d("dk", "addToUploadQueue video $video")

        // The queue listener hears about each video as it is picked, before any server call is
        // made.
        listener?.onCurrentUploadChanged(video)


        // A video whose reflection already has an id skips creation and goes straight to login.
        if (video.reflection?.hasReflectionId() == true) {
            Log.d("dk", "addToUploadQueue has reflectionId $video")
            authorize(video)
            // authorize finishes before the recursion, so the videos of one pass are logged in and
            // handed to the uploader one after another.
            addToUploadQueue(videos.dropWhile { it == video })
            return
        }
        IrisLogger.logInfo(video, "IrisQueue:addToUploadQueue:creatingReflection")
        val createReflectionResult = irisReflectionManager.createReflection(video)
        when (createReflectionResult) {
            is Result.Ok -> {
                Log.d("dk", "createReflection result ok $createReflectionResult")
                // The server id is stored, and both the reflection and the video are saved, so a
                // later pass takes the hasReflectionId branch instead of creating a second
                // reflection.
                video.reflection?.reflectionId = createReflectionResult.value.reflection.id
                video.reflection?.let { irisReflectionDataManager.saveReflection(it) }
                irisVideoDataManager.updateVideo(video)
                IrisLogger.logInfo(video, "IrisQueue:addToUploadQueue:createReflectionOK: id = ${createReflectionResult.value.reflection.id}")
                authorize(video)
                addToUploadQueue(videos.dropWhile { it == video })
            }
            is Result.Err -> {
                ejecuteActionsFromErrorIfNeeded(video, createReflectionResult.error)
                IrisLogger.logErrorVideo(video, "IrisQueue:addToUploadQueue:createReflectionError + ${createReflectionResult.error}")
                video.error = createReflectionResult.error
                Log.d("dk", "createReflection result error ${createReflectionResult.error}")
                // A failed creation does not stop the pass; the rest of the list is handled before
                // current-video observers are told.
                addToUploadQueue(videos.dropWhile { it == video })
                CurrentVideoManager.instance.currentVideoChanged()
            }
        }

    }

    /**
     * Acts only on an IrisError whose message is INVALID_LOGIN and ignores every other error. The
     * prompt is prefilled with the reflection user's username; the entered password is stored on
     * that user and a retry starts.
     */
    internal fun ejecuteActionsFromErrorIfNeeded(video: IrisVideo, error: Error) {
        val irisErrorMsg = (error as? IrisError)?.errorMessage
        if (irisErrorMsg == IrisErrorMessage.INVALID_LOGIN) {
            alertMsg.onNext(AlertMsg.InputPasswordAlertMsg(
                    context.getString(R.string.iris_error_invalid_login_enter_password),
                    video.reflection?.user?.username
            ) {
                video.reflection?.user?.password = it
                retryIfNoUploading()
            })
        }
    }

    private suspend fun authorize(video: IrisVideo) {
        val personalDevice = personalDevice.personalDevice()
        IrisLogger.logInfo(video, "IrisQueue:authorize")
        // A reflection with its own user logs in with that user's stored password. A missing
        // password stops the login with an error, and nothing is sent.
        if (video.reflection != null && video.reflection!!.user != null) {
            if (video.reflection!!.user!!.password == null) {
                setError(video, Error("Please insert your password"))
                return
            }
            // The !! on username and password throw if either is null. The null password is caught
            // just above, but a null username is not.
            when (val authorizationResult = loginManager.login2(video.reflection!!.user!!.username!!, video.reflection!!.user!!.password!!)) {
                is Result.Ok -> {
                    IrisLogger.logInfo(video, "IrisQueue:authorize:ok")
                    video.reflection?.user?.authorizationKey = authorizationResult.value.authorizationKey
                    // Only a successful login hands the video to the uploader, which is what makes
                    // isUploading true for later retries.
                    uploadManager.add(video)
                }
                is Result.Err -> {
                    ejecuteActionsFromErrorIfNeeded(video, authorizationResult.error)
                    IrisLogger.logInfo(video, "IrisQueue:authorize:error:${authorizationResult.error}")
                    // Login errors are set on the main thread. setError elsewhere runs on the
                    // caller's thread.
                    withContext(Dispatchers.Main) {
                        setError(video, authorizationResult.error)
                    }
                }
            }
        } else if (personalDevice == null) {
            video.error = IrisLocalError.NoUserSetReflection(context.getString(R.string.iris_local_error_no_user))
            CurrentVideoManager.instance.currentVideoChanged()
        } else {
            // The personal device pair supplies the username as first and the password as second.
            // The returned user replaces the reflection's user and keeps the password for later
            // logins.
            when (val authorizationResult = loginManager.login2(personalDevice.first, personalDevice.second)) {
                is Result.Ok -> {
                    IrisLogger.logInfo(video, "IrisQueue:authorize:ok")
                    video.reflection?.user = authorizationResult.value
                    video.reflection?.user?.password = personalDevice.second
                    uploadManager.add(video)
                }
                is Result.Err -> {
                    ejecuteActionsFromErrorIfNeeded(video, authorizationResult.error)
                    IrisLogger.logInfo(video, "IrisQueue:authorize:error:${authorizationResult.error}")
                    withContext(Dispatchers.Main) {
                        setError(video, authorizationResult.error)
                    }
                }
            }
        }
    }

    /**
     * Logs the error, stores it on the video and tells current-video observers so open screens
     * show it.
     */
    internal fun setError(video: IrisVideo, error: Error) {
        IrisLogger.logInfo(video, "IrisQueue:setError:${error.localizedMessage}")
        video.error = error
        CurrentVideoManager.instance.currentVideoChanged()
    }

    //Upload listener

    /**
     * The open upload screens (detail, options, list rows), each with the video it shows. The
     * uploader reports on the main thread, where the screens register too.
     */
    val statusListeners = WeakHashMap<UploadStatusListener, IrisVideo>()

    /**
     * The badge is recounted on every status change. Only listeners registered for this exact
     * video instance, compared with ===, are notified.
     */
    override fun onUploadStatusChanged(video: IrisVideo) {
        Log.d("dk", "IrisQueue:onUploadStatusChanged $video")
        updateBadge()
        statusListeners.filterValues { it === video }.keys.forEach { it.onUploadStatusChanged(video) }
    }

    //Singleton

    companion object {

        /**
         * Volatile lets the double-checked lock in getInstance see an instance another thread just
         * assigned, so the queue is built once with the application context.
         */
        @Volatile
        private var _instance: IrisQueue? = null

        fun getInstance(): IrisQueue {

            if (_instance == null) {
                synchronized(this) {
                    if (_instance == null) {
                        _instance = IrisQueue(DraroNorApplication.appContext)
                    }
                }
            }
            return _instance!!
        }
    }

    //Listener
    var listener: IrisQueueListener? = null
}
