// Accessors of activity_main's views, as the Kotlin Android Extensions plugin generated them for
// `import kotlinx.android.synthetic.main.activity_main.*` (the plugin runs only in a Gradle build).
// Only the views RecordingActivity uses.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import com.draronor.discoverykit.R
import com.draronor.discoverykit.customviews.AudioVisualizerBars
import com.draronor.discoverykit.customviews.OrientationChangeView
import com.draronor.discoverykit.customviews.UploadProgressLayout

val Activity.viewFinder: PreviewView
    get() = findViewById(R.id.viewFinder)

val Activity.cameraViewWrapper: FrameLayout
    get() = findViewById(R.id.cameraViewWrapper)

val Activity.audioVisualizer: AudioVisualizerBars
    get() = findViewById(R.id.audioVisualizer)

val Activity.recording_mainLayout: ConstraintLayout
    get() = findViewById(R.id.recording_mainLayout)

val Activity.recording_indicator: FrameLayout
    get() = findViewById(R.id.recording_indicator)

internal val Activity.recording_upload_progressbar: UploadProgressLayout
    get() = findViewById(R.id.recording_upload_progressbar)

val Activity.recording_number_uploads_text: TextView
    get() = findViewById(R.id.recording_number_uploads_text)

val Activity.recording_frame_uploads_fragments: FrameLayout
    get() = findViewById(R.id.recording_frame_uploads_fragments)

val Activity.recording_txt_time: Chronometer
    get() = findViewById(R.id.recording_txt_time)

val Activity.recording_txt_size: TextView
    get() = findViewById(R.id.recording_txt_size)

val Activity.progressbar: ProgressBar
    get() = findViewById(R.id.progressbar)

val Activity.recording_progress_text: TextView
    get() = findViewById(R.id.recording_progress_text)

val Activity.recording_banner_personal_device: RelativeLayout
    get() = findViewById(R.id.recording_banner_personal_device)

val Activity.recording_banner_txt: TextView
    get() = findViewById(R.id.recording_banner_txt)

val Activity.recording_banner_anon: RelativeLayout
    get() = findViewById(R.id.recording_banner_anon)

val Activity.recording_anon_banner_txt: TextView
    get() = findViewById(R.id.recording_anon_banner_txt)

val Activity.btn_bluetooth_icon: ImageButton
    get() = findViewById(R.id.btn_bluetooth_icon)

val Activity.recording_orientation_view: OrientationChangeView
    get() = findViewById(R.id.recording_orientation_view)

val Activity.recording_frame_swipe: FrameLayout
    get() = findViewById(R.id.recording_frame_swipe)
