package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.draronor.android_sdk.TestBackend
import com.draronor.discoverykit.R
import com.draronor.discoverykit.Screens.enterCode
import com.draronor.discoverykit.Screens.idleUntil
import com.draronor.discoverykit.Screens.texts
import com.draronor.discoverykit.TestDevice
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.login.LoginFragment
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.jboss.aerogear.security.otp.Totp
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The options of an upload that failed, opened as its detail screen opens them. */
@RunWith(RobolectricTestRunner::class)
class UploadDetailOptionsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildActivity(RecordingActivity::class.java)
    private val rightCode get() = Totp(System.getProperty("iris.admin.secret")).now()

    private val video: IrisVideo = runBlocking(Dispatchers.IO) {
        TestBackend.start()
        val user = (LoginManager(app).login2("demo-user", "PASSWORD_PLACEHOLDER") as Result.Ok).value
        IrisVideoDataManager(app).new().also { video ->
            IrisReflectionDataManager(app).new(video).user = user
            video.localPath = File(app.filesDir, "lesson.mp4").apply { writeText("recorded frames") }.path
            IrisVideoDataManager(app).updateVideo(video)
        }
    }.also { it.error = Error("upload failed") }

    private val recording by lazy {
        TestDevice.backCamera()
        controller.setup().get().also {
            it.navFragments.add(UploadDetailOptionsFragment.newInstance(video))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun choose(option: Int) {
        val options = recording.findViewById<RecyclerView>(R.id.upload_options_detail_recycler)
        val title = recording.getString(option)
        (0 until options.childCount).map { options.getChildAt(it) }.first { title in texts(it) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun deleteTakesTheUsersPassword() {
        choose(R.string.upload_view_btn_cancel)
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<EditText>(R.id.dialog_login_password).setText("PASSWORD_PLACEHOLDER")
        prompt.findViewById<Button>(R.id.dialog_login_accept).performClick()
        assertTrue(idleUntil { runBlocking { IrisVideoDataManager(app).videoById(video.id!!) } == null })
        assertFalse(File(video.localPath!!).exists())
    }

    @Test
    fun saveToGalleryTakesTheAdminCode() {
        choose(R.string.upload_option_save_gallery)
        enterCode("000000")
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.otp_invalid) })

        choose(R.string.upload_option_save_gallery)
        enterCode(rightCode)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "The video has been saved into your gallery" })
    }

    @Test
    fun editUserTakesTheAdminCode() {
        choose(R.string.upload_option_edit_user)
        enterCode("000000")
        assertTrue(recording.supportFragmentManager.fragments.none { it is LoginFragment })

        choose(R.string.upload_option_edit_user)
        enterCode(rightCode)
        assertTrue(recording.supportFragmentManager.fragments.any { it is LoginFragment })
    }
}
