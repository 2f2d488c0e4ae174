/*
 * Shows one IrisVideo's upload state in a horizontal progress bar, a line of text and an icon, all
 * picked by its uploadStatus. Setting irisVideo releases the previous video's listener and
 * subscriptions, registers this view as the new video's encryption progress listener, subscribes
 * to its status and upload streams, and renders the current status at once. Three sources write
 * the bar: updateStatus on each status event, upload progress events scaled from a fraction, and
 * encryption progress callbacks passed through as they come. smallVersion limits the text to one
 * line and shortens the error text, so changing it renders the status again.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.EncryptionProgressListener
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class HorizontalProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr),
    EncryptionProgressListener {
    /**
     * Renders the status again on change, since the error branch of updateStatus picks its text
     * from this flag.
     */
    var smallVersion: Boolean = false
        set(value) {
            field = value
            textView.maxLines = if (value) 1 else 10
            irisVideo?.apply { updateStatus(this) }
        }

    var irisVideo: IrisVideo? = null
        set(value) {
            // The listener is cleared only if it still points at this view, so another view that
            // has since taken over the old video keeps its callbacks.
            if (field?.encryptionProgressListener === this@HorizontalProgressView) {
                field?.encryptionProgressListener = null
            }
            // Dropping the old subscriptions first stops the previous video's events from writing
            // into this view; clear leaves the container usable for the new ones.
            disposables.clear()
            field = value
            value?.encryptionProgressListener = this@HorizontalProgressView
            // Subscribing and then rendering right away shows the current status without waiting
            // for the next event; with null nothing is rendered and the old display stays.
            field?.apply {
                subscribeEvents(this)
                updateStatus(this)
            }
        }
    /**
     * Only this setter writes the field; updateStatus and the listeners move the bar without
     * touching it.
     */
    var progress: Int = 0
        set(value) {
            field = value
            progressBar.progress = value
        }
    private val textView: TextView
    private val progressBar: ProgressBar
    private val iconView: ImageView
    /**
     * Holds the subscriptions of the current video only and is emptied whenever the video changes
     * or dispose is called.
     */
    private val disposables = CompositeDisposable()

    init {
        val view = inflate(context, R.layout.horizontal_progress_view_layout, this)
        textView = view.findViewById(R.id.horizontal_progress_text)
        progressBar = view.findViewById(R.id.horizontal_progress_bar)
        iconView = view.findViewById(R.id.horizontal_progress_icon)
        // The bar uses the in-progress look until a video is set and updateStatus picks one.
        val initProgressDrawable = resources.getDrawable(
            R.drawable.progressbar_horizontal_states_inprogress,
            null
        )
        progressBar.progressDrawable = initProgressDrawable
        setup()
    }

    /**
     * Runs during init, while smallVersion is still false, so the text starts with up to 10 lines.
     */
    private fun setup() {
        textView.maxLines = if (smallVersion) 1 else 10
    }

    /**
     * Status events are moved to the main thread before they touch the views; the empty error
     * handler means a stream error just ends the subscription and leaves the last status shown.
     */
    private fun subscribeEvents(video: IrisVideo) {
        disposables.add(
            video.statusObservable.observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                    {
                        updateStatus(video)
                    },
                    {}
                )
        )

        disposables.add(
            video.videoUploadObservable.subscribe {
                // Upload progress arrives as a fraction and is scaled to percent, e.g. 0.42 gives
                // 42; toInt truncates, so 0.999 gives 99.
                progressBar.progress = (it.progress * 100).toInt()
            }
        )
    }

    /**
     * Stops the live updates until a video is set again, as the detail screen does on resume.
     */
    fun dispose() {
        disposables.clear()
    }

    /**
     * Each branch sets the bar drawable, its progress or indeterminate mode, the text and its
     * color, and the icon with a matching color filter.
     */
    private fun updateStatus(video: IrisVideo) {
        when (video.uploadStatus) {
            // A finished upload shows a full bar (100) with the completed drawable.
            UploadStatus.completed -> {
                textView.setTextColor(getContext().resources.getColor(R.color.text_color_regular))
                textView.text = resources.getString(R.string.upload_view_status_completed)
                textView.setTextColor(getContext().resources.getColor(R.color.text_color_regular))
                progressBar.progress = 100
                progressBar.isIndeterminate = false
                val completedDrawable = resources.getDrawable(
                    R.drawable.progressbar_horizontal_states_completed,
                    null
                )
                progressBar.progressDrawable = completedDrawable
                iconView.setColorFilter(
                    ContextCompat.getColor(context, R.color.text_color_regular),
                    PorterDuff.Mode.SRC_IN
                )
                iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_cloud_done_black_36))
            }
            // The progress value is left as it is here; onEncryptionProgressChanged supplies it
            // while encrypting.
            UploadStatus.encrypting -> {
                textView.text = resources.getString(R.string.upload_status_encrypting)
                textView.setTextColor(getContext().resources.getColor(R.color.text_color_secondary))
                progressBar.isIndeterminate = false
                val queuedDrawable = resources.getDrawable(
                    R.drawable.progressbar_horizontal_states_encrypting,
                    null
                )
                progressBar.progressDrawable = queuedDrawable
                iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_lock_black_36))
                iconView.setColorFilter(
                    ContextCompat.getColor(context, R.color.text_color_secondary),
                    PorterDuff.Mode.SRC_IN
                )
            }
            UploadStatus.inProgress -> {
                val queuedDrawable = resources.getDrawable(
                    R.drawable.progressbar_horizontal_states_inprogress,
                    null
                )
                progressBar.progressDrawable = queuedDrawable
                // Needs videoProgress to be non-null in this state; the fraction is scaled, e.g.
                // 0.5 gives 50.
                progressBar.progress = (video.videoProgress!!.uploadProgress * 100).toInt()
                progressBar.isIndeterminate = false
                textView.text = resources.getString(R.string.upload_view_title)
                textView.setTextColor(getContext().resources.getColor(R.color.text_color_secondary))
                iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_cloud_upload_white_36))
                iconView.setColorFilter(
                    ContextCompat.getColor(context, R.color.text_color_secondary),
                    PorterDuff.Mode.SRC_IN
                )
            }
            UploadStatus.authenticating -> {
                textView.setTextColor(getContext().resources.getColor(R.color.text_color_regular))
                val queuedDrawable = resources.getDrawable(
                    R.drawable.progressbar_horizontal_states_inprogress,
                    null
                )
                progressBar.progressDrawable = queuedDrawable
                // While authenticating the bar has no measurable value, so it runs in
                // indeterminate mode.
                progressBar.isIndeterminate = true
                textView.text = resources.getString(R.string.upload_view_status_authenticating)
                textView.setTextColor(getContext().resources.getColor(R.color.text_color_regular))
                iconView.setColorFilter(
                    ContextCompat.getColor(context, R.color.text_color_regular),
                    PorterDuff.Mode.SRC_IN
                )
                iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_cloud_queue_black_36))
            }
            UploadStatus.error -> {
                val drawable = resources.getDrawable(
                    R.drawable.progressbar_horizontal_states_error,
                    null
                )
                progressBar.progressDrawable = drawable
                progressBar.progress = 100
                progressBar.isIndeterminate = false

                // The small version always shows the generic error text; the full version shows
                // the error's localized message, falling back to the generic text when there is no
                // error or no message.
                textView.text = if (smallVersion) {
                    resources.getString(R.string.upload_view_status_error)
                } else {
                    video.error?.localizedMessage ?: resources.getString(R.string.upload_view_status_error)
                }
                textView.setTextColor(getContext().resources.getColor(R.color.text_color_regular))
                iconView.setColorFilter(
                    ContextCompat.getColor(context, R.color.text_color_regular),
                    PorterDuff.Mode.SRC_IN
                )
                iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_error_outline_black_36, null))
            }
            else -> {
                // Any other status is shown as queued, with an empty bar.
                progressBar.progress = 0
                progressBar.isIndeterminate = false
                val queuedDrawable = resources.getDrawable(
                    R.drawable.progressbar_horizontal_states_queued,
                    null
                )
                progressBar.progressDrawable = queuedDrawable
                textView.text = resources.getString(R.string.upload_view_status_queued)
                textView.setTextColor(getContext().resources.getColor(R.color.text_color_secondary))
                iconView.setColorFilter(
                    ContextCompat.getColor(context, R.color.text_color_secondary),
                    PorterDuff.Mode.SRC_IN
                )
                iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_cloud_queue_black_36))
            }
        }
    }

    override fun onEncryptionProgressChanged(progress: Int) {
        // The value goes straight to the bar without scaling, unlike the upload fractions above.
        progressBar.progress = progress
    }
}
