package com.draronor.discoverykit.usecases.dashboard

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draronor.android_sdk.TestBackend
import com.draronor.discoverykit.R
import com.draronor.discoverykit.TestDevice
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.draronor.discoverykit.utils.EncryptorManager
import com.draronor.discoverykit.utils.IrisQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/** Uploads of named recordings to the stand-ins, followed on the uploads list, a video's detail and its options. */
@RunWith(RobolectricTestRunner::class)
class UploadsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: ActivityController<RecordingActivity>
    private lateinit var recording: RecordingActivity

    /** The app is started on Wi-Fi (the queue holds uploads on a mobile network). */
    @Before
    fun start() {
        TestBackend.start()
        TestDevice.backCamera()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        screen = Robolectric.buildActivity(RecordingActivity::class.java).setup()
        recording = screen.get()
        // The queue, made as the app starts, loads the stored videos in the background.
        Thread.sleep(500)
        idle()
    }

    @After
    fun close() {
        screen.pause().stop().destroy()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            idle()
            Thread.sleep(20)
        }
    }

    /** A recording of demo-user, named and queued as the naming screen's Next does. */
    private fun queued(prepare: (File) -> Unit = {}): IrisVideo = runBlocking(Dispatchers.IO) {
        val user = (LoginManager(app).login2("demo-user", "PASSWORD_PLACEHOLDER") as Result.Ok).value
        IrisVideoDataManager(app).new().also { video ->
            val file = File(app.getExternalFilesDir(null), "lesson-${video.id}.mp4").apply { writeText("frames of ${video.id}") }
            prepare(file)
            video.localPath = file.path
            video.recordStartTime = System.currentTimeMillis()
            IrisReflectionDataManager(app).new(video).apply { tittle = "Lesson ${video.id}"; this.user = user }
            IrisVideoDataManager(app).updateVideo(video)
            IrisQueue.getInstance().add(video)
        }
    }

    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The uploads list, opened from the recording screen's upload bar. */
    private fun openUploads(): RecyclerView {
        recording.currentProgressBar.progressView.performClick()
        idle()
        return recording.findViewById(R.id.uploads_recycler)
    }

    private fun RecyclerView.rowOf(video: IrisVideo) = row(IrisQueue.getInstance().getAllVideos().indexOf(video))

    private fun openDetail(video: IrisVideo) {
        openUploads().rowOf(video).performClick()
        idle()
    }

    private fun retry() = recording.findViewById<Button>(R.id.uploadDetailRetry).run {
        assertTrue(isShown)
        performClick()
    }

    @Test
    fun theUploadsListOfQueuedVideosShowsNoEmptyText() {
        val video = queued()
        assertEquals(video.reflection!!.tittle, openUploads().rowOf(video).findViewById<TextView>(R.id.upload_item_title).text)
        assertEquals(View.GONE, recording.findViewById<View>(R.id.uploads_no_title).visibility)
        waitFor("the upload") { video.uploadStatus == UploadStatus.completed }
    }

    @Test
    fun aVideoThatFailedToEncryptIsRetriedFromItsDetailScreenAndUploads() {
        // A directory where the encrypted copy is written makes the encryption fail.
        val video = queued { File(it.path + EncryptorManager.encryptedFileExtension).mkdir() }
        waitFor("the failed encryption") { video.uploadStatus == UploadStatus.error }
        File(video.localPath + EncryptorManager.encryptedFileExtension).delete()

        openDetail(video)
        retry()
        waitFor("the upload") { video.uploadStatus == UploadStatus.completed }
    }

    @Test
    fun theDetailOfAVideoNotYetOnTheServerShowsNoNullValue() {
        val video = queued { File(it.path + EncryptorManager.encryptedFileExtension).mkdir() }
        waitFor("the failed encryption") { video.uploadStatus == UploadStatus.error }
        openDetail(video)
        val details = recording.findViewById<RecyclerView>(R.id.uploadDetailRecyclerItems)
        val values = (0 until details.adapter!!.itemCount)
            .map { details.row(it).findViewById<TextView>(R.id.upload_detail_item_value).text.toString() }
        assertTrue(values.toString(), "null" !in values)
    }

    @Test
    fun anUploadThatFailedWhileS3WasDownIsRetriedAndEndsVerified() {
        val video = TestBackend.withoutS3 {
            queued().also { video -> waitFor("the failed upload") { video.uploadStatus == UploadStatus.error } }
        }
        openDetail(video)
        retry()
        waitFor("the upload") { video.uploadStatus == UploadStatus.completed }
        IrisQueue.getInstance().checkHermesStatus()
        waitFor("the server's check") { video.file == null }
    }

    @Test
    fun anOpenOptionsScreenShowsTheNewStateWhenItsUploadCompletes() {
        val video = TestBackend.withoutS3 {
            queued().also { video -> waitFor("the failed upload") { video.uploadStatus == UploadStatus.error } }
        }
        openDetail(video)
        recording.findViewById<Button>(R.id.uploadDetailOptions).performClick()
        idle()
        val options = recording.findViewById<RecyclerView>(R.id.upload_options_detail_recycler)
        fun shown() = (0 until options.adapter!!.itemCount).map { options.row(it).findViewById<TextView>(R.id.upload_detail_option_item_text).text.toString() }
        assertTrue(app.getString(R.string.upload_view_btn_retry) in shown())

        IrisQueue.getInstance().retryIfNoUploading() // as the queue's retry timer does each minute
        waitFor("the upload") { video.uploadStatus == UploadStatus.completed }
        idle()
        assertEquals(listOf(R.string.upload_view_btn_cancel, R.string.customize_button_review).map(app::getString), shown())
    }

    @Test
    fun aVideoThatFailedOnceIsStillTakenByTheQueuesRetry() {
        val video = IrisVideo(null, null, null, null, false, null, null, null, null, null, null, null, null)
        video.uploadStatus = UploadStatus.queued
        video.uploadStatus = UploadStatus.authenticating
        video.error = Error("authorization refused")
        assertTrue(video.canUpload) // retryIfNoUploading takes only videos that can upload
    }
}
