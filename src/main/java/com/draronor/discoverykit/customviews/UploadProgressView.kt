/*
 * Shows one video's upload as a ProgressBar whose drawable, fill and indeterminate state follow
 * the video's upload status. Assigning irisVideo detaches from the previous video, registers this
 * view as the new video's upload and encryption listener, subscribes to its upload observable and
 * draws its current status. Later status callbacks redraw through updateStatus, and each status
 * drawn is also pushed to statusSubject.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.EncryptionProgressListener
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadProgressListener
import com.draronor.discoverykit.model.UploadStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.runOnUiThread

class UploadProgressView(context: Context, attrs: AttributeSet) :
        ProgressBar(context, attrs),
        UploadProgressListener,
        EncryptionProgressListener {

    /**
     * A PublishSubject replays nothing, so subscribers see only statuses emitted after they
     * subscribe.
     */
    val statusSubject = PublishSubject.create<UploadStatus>()

    private var uploadDisposable: Disposable? = null

    var irisVideo: IrisVideo? = null
    set(value) {
        // Listeners are cleared only if they still point at this view, so a video that another
        // view has taken over keeps that view as its listener.
        field?.let {
            if (it.uploadProgressListener === this) it.uploadProgressListener = null
            if (it.encryptionProgressListener === this) it.encryptionProgressListener = null
        }
        uploadDisposable?.dispose()
        uploadDisposable = null
        field = value

        // A null video emits unknown but leaves the bar's drawable and progress as they were.
        if (value == null) {
            statusSubject.onNext(UploadStatus.unknown)
        } else {
            value.uploadProgressListener = this
            value.encryptionProgressListener = this

            // Safe calls leave uploadDisposable null when the video has no upload observable; each
            // emitted fraction is scaled to a percentage, e.g. 0.42 becomes 42.
            uploadDisposable = value
                    .videoUploadObservable
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.doOnNext {
                        it -> progress = (it.progress*100).toInt()
                    }
                    ?.subscribe()

            updateStatus(value)
        }
    }

    init {
        indeterminateDrawable = resources.getDrawable(R.drawable.progressbar_states_progress_indeterminate, null)
    }

    private fun updateStatus(video: IrisVideo) {
        // error and completed fill the bar; authenticating only turns on indeterminate mode and
        // keeps the current drawable; encrypting keeps the current progress value; any other
        // status resets to an empty bar with the default drawable.
        when (video.uploadStatus) {
            UploadStatus.error -> {
                progress = 100
                progressDrawable = resources.getDrawable(R.drawable.progressbar_states_error, null)
                isIndeterminate = false
            }
            UploadStatus.completed -> {
                progress = 100
                progressDrawable = resources.getDrawable(R.drawable.progressbar_states_completed, null)
                isIndeterminate = false
            }
            UploadStatus.inProgress -> {
                progress = (video.videoProgress.uploadProgress*100).toInt()
                progressDrawable = resources.getDrawable(R.drawable.progressbar_states_inprogress, null)
                isIndeterminate = false
            }
            UploadStatus.authenticating -> {
                isIndeterminate = true
            }
            UploadStatus.encrypting -> {
                progressDrawable = resources.getDrawable(R.drawable.progressbar_states_encrypting, null)
                isIndeterminate = false
            }
            else -> {
                isIndeterminate = false
                progress = 0
                progressDrawable = resources.getDrawable(R.drawable.progressbar_states, null)
            }
        }

        statusSubject.onNext(video.uploadStatus)
    }

    /**
     * The callback's progress is a fraction, so 0.25 becomes 25 on the bar.
     */
    override fun onUploadProgressChanged(progress: Float, bytesSent: Long, bytesTotal: Long) {
        setProgress((progress*100).toInt())
    }

    override fun onStatusChanged(video: IrisVideo) {
        // Redraws on the main thread whatever thread reports the change.
        context.runOnUiThread {
            updateStatus(video)
        }
    }

    /**
     * Encryption progress is set on the bar as given, without the scaling by 100 that the upload
     * callback applies.
     */
    override fun onEncryptionProgressChanged(progress: Int) {
        setProgress(progress)
    }
}
