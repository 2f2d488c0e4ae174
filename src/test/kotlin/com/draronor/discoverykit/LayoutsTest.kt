package com.draronor.discoverykit

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.TextView
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.draronor.discoverykit.application.BaseActivity
import com.draronor.discoverykit.customviews.CheckableIndicatorButton
import com.draronor.discoverykit.usecases.about.AboutFragment
import com.draronor.discoverykit.usecases.connectionSettings.ConnectionSettingsFragment
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view.PersonalSettingsFragment
import com.draronor.discoverykit.utils.NavFragments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** A BaseActivity holding the fragment container, as RecordingActivity does. */
class FragmentHost : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.recording_frame_uploads_fragments })
        navFragments = NavFragments(supportFragmentManager, R.id.recording_frame_uploads_fragments)
    }
}

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ContextThemeWrapper(app, R.style.AppTheme)

    // Layout -> the views the code looks up ("id:Type"); "T" = the Toolbar BaseFragment looks up.
    private val layouts = mapOf(
        "activity_main" to "recording_mainLayout:ConstraintLayout viewFinder:PreviewView cameraViewWrapper:FrameLayout " +
            "audioVisualizer:AudioVisualizerBars btn_start_recording:Button btn_camera_settings:ImageButton " +
            "btn_recording_settings:ImageButton btn_bluetooth_icon:ImageButton recording_indicator:FrameLayout " +
            "recording_upload_progressbar:UploadProgressLayout recording_number_uploads_text:TextView " +
            "recording_frame_uploads_fragments:FrameLayout recording_txt_time:Chronometer recording_txt_size:TextView " +
            "progressbar:ProgressBar recording_progress_text:TextView recording_banner_personal_device:RelativeLayout " +
            "recording_banner_txt:TextView recording_banner_logout:ImageButton recording_banner_anon:RelativeLayout " +
            "recording_anon_banner_txt:TextView recording_anon_banner_close:ImageButton " +
            "recording_orientation_view:OrientationChangeView recording_frame_swipe:FrameLayout",
        "activity_splash" to "splash_image_switcher:ImageView",
        "activity_camera_settings" to "T camera_settings_list_view:ListView camera_settings_progress_wrapper:RelativeLayout",
        "settings_camera_list_item" to "list_camera_settings_item_text:TextView list_camera_settings_item_icon:ImageView",
        "activity_recording_settings" to "T recording_settings_radio_group_front_camera:IndicatorRadioGroup " +
            "recording_settings_radio_group_front:RadioIndicatorButton recording_settings_noise_supression:Switch",
        "fragment_resolutions" to "T resolutions_recycler:ListView",
        "resolution_item" to "resolution_item_text:CheckedTextView",
        "activity_mobile_network_settings" to "T mobile_network_radio_group_on:RadioIndicatorButton mobile_network_radio_group_off:RadioIndicatorButton",
        "activity_system_check" to "T system_check_recycler:RecyclerView system_check_txt_passed:TextView system_check_btn_test:Button",
        "system_check_item" to "system_check_item_title:TextView system_check_item_img:ImageView",
        "system_check_aws_item" to "system_check_item_title:TextView system_check_item_img:ImageView system_check_item_progressbar:HorizontalProgressView",
        "fragment_region_settings" to "T region_settings_list_view:ListView",
        "settings_region_list_item" to "list_region_settings_item_text:TextView",
        "fragment_select_user" to "T dialog_select_user_search:SearchView select_user_dialog_btn_add:Button dialog_select_user_recycler:RecyclerView",
        "dialog_select_user_item" to "select_user_spinner_item_text:TextView select_user_spinner_item_name:TextView select_user_dialog_image:CircleImageView",
        "dialog_login_username" to "T dialog_login_username:IrisEditText etPasswordLayout:TextInputLayout dialog_login_password:IrisEditText " +
            "dialog_login_text_error:TextView dialog_login_region_button:Button dialog_login_accept:Button dialog_login_cancel:Button progressbar:ProgressBar",
        "dialog_login" to "dialog_login_username:EditText dialog_login_password:EditText dialog_login_text_error:TextView dialog_login_accept:Button dialog_login_cancel:Button",
        "dialog_otp" to "dialog_otp_code:EditText dialog_otp_accept:Button dialog_otp_cancel:Button",
        "dialog_choose" to "dialog_choose_accept:Button dialog_choose_cancel:Button",
        "dialog_generic_prompt" to "prompt_message:TextView prompt_button_list:LinearLayout",
        "fragment_uploads" to "T uploads_no_title:TextView uploads_recycler:RecyclerView",
        "upload_item" to "upload_item_title:TextView upload_item_username:TextView upload_item_status:TextView " +
            "upload_item_avatar:CircleImageView upload_item_progressbar:HorizontalProgressView horizontal_progress_arrow:ImageView",
        "fragment_upload_detail" to "T uploadDetailRecyclerItems:RecyclerView uploadDetailProgressBar:HorizontalProgressView " +
            "uploadDetailProgress:TextView uploadDetailRetry:Button uploadDetailOptions:Button uploadDetailReview:Button uploadDetailLessonCode:Button",
        "upload_detail_item" to "upload_detail_item_title:TextView upload_detail_item_value:TextView",
        "fragment_upload_detail_options" to "T upload_options_detail_recycler:RecyclerView",
        "upload_detail_options_item" to "upload_detail_option_item_text:TextView upload_detail_option_item_icon:AppCompatImageView",
        "activity_customize_title" to "T custom_tittle_edit:EditText custom_title_lesson_code:EditText custom_tittle_btn_next:Button",
        "activity_personal_settings" to "T personal_btn_personal_device:RadioIndicatorButton personal_user_info:UserInfoView main_layout:View",
        "fragment_about" to "T about_recycler:RecyclerView",
        "about_item" to "about_item_text:TextView about_item_detail:TextView",
        "activity_connection_settings" to "T my_toolbar:Toolbar radio_production:RadioButton radio_stg:RadioButton",
        "view_audio_bar_item" to "",
        "view_orientation" to "orientation_view_text:TextView",
        "view_upload_progress" to "upload_progressbar:UploadProgressView upload_text_progress:TextView upload_image_progress:ImageView",
        "horizontal_progress_view_layout" to "horizontal_progress_text:TextView horizontal_progress_bar:ProgressBar horizontal_progress_icon:ImageView"
    )

    private val packages = listOf("androidx.appcompat.widget.", "android.widget.", "android.view.",
        "com.draronor.discoverykit.customviews.", "androidx.recyclerview.widget.", "androidx.constraintlayout.widget.",
        "androidx.camera.view.", "com.google.android.material.textfield.")

    private fun type(name: String): Class<*> = packages.firstNotNullOf {
        try { Class.forName(it + name) } catch (e: ClassNotFoundException) { null }
    }

    @Test
    fun everyLayoutHoldsTheViewsTheCodeLooksUp() {
        for ((layout, views) in layouts) {
            val layoutId = app.resources.getIdentifier(layout, "layout", app.packageName)
            val root: ViewGroup = FrameLayout(context)
            LayoutInflater.from(context).inflate(layoutId, root, true)
            val entries = views.split(" ").filter { it.isNotEmpty() }.flatMap {
                if (it == "T") listOf("toolbar:Toolbar", "toolbar_icon:ImageView", "toolbar_title:TextView") else listOf(it)
            }
            for (entry in entries) {
                val (id, typeName) = entry.split(":")
                val view = root.findViewById<View>(app.resources.getIdentifier(id, "id", app.packageName))
                assertNotNull("$layout: $id", view)
                assertTrue("$layout: $id is ${view.javaClass.name}", type(typeName).isInstance(view))
            }
        }
    }

    @Test
    fun indicatorButtonsReadTheirTextAndStateFromTheLayout() {
        val view = LayoutInflater.from(ContextThemeWrapper(app, R.style.AppThemeNormal))
            .inflate(R.layout.activity_recording_settings, null)
        val front = view.findViewById<CheckableIndicatorButton>(R.id.recording_settings_radio_group_front)
        assertEquals(app.getString(R.string.label_front_camera), front.binding.label.text.toString())
        assertTrue(front.isChecked)
    }

    @Test
    fun screensWithHandWrittenBindingsOpenWithTheirToolbar() {
        val host = Robolectric.buildActivity(FragmentHost::class.java).setup().get()
        for (fragment in listOf(AboutFragment(), PersonalSettingsFragment(), ConnectionSettingsFragment())) {
            host.navFragments.add(fragment)
            ShadowLooper.idleMainLooper()
            val title = fragment.requireView().findViewById<TextView>(R.id.toolbar_title).text.toString()
            assertEquals(app.getString(fragment.toolbarTitleId!!), title)
        }
    }

    @Test
    fun bitmapAndAssetsTheCodeLoads() {
        assertNotNull(BitmapFactory.decodeResource(app.resources, R.drawable.user_headset_solid))
        assertNotNull(Typeface.createFromAsset(app.assets, "font/lato_regular.ttf"))
        assertTrue(app.assets.open("sampleipod.m4v").use { it.readBytes() }.size > 1000)
    }
}
