/*
 * Hosts an upload progress bar with a caption: inflating view_upload_progress into this layout
 * supplies the inner views, and the text and irisVideo properties pass their values on, so the
 * UploadProgressView does all progress and status work.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.IrisVideo

internal class UploadProgressLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    val progressView: UploadProgressView
    private val textView: TextView
    private val imageView: ImageView

    init {
        val layout = View.inflate(context, R.layout.view_upload_progress, this)

        progressView = layout.findViewById(R.id.upload_progressbar)
        textView = layout.findViewById(R.id.upload_text_progress)
        imageView = layout.findViewById(R.id.upload_image_progress)
    }

    var text: String? = null
    set(value) {
        field = value
        textView.text = value
    }

    /**
     * Handing the video on lets the progress view drop any previous video's listeners and register
     * itself on this one.
     */
    var irisVideo: IrisVideo? = null
    set(value) {
        field = value
        progressView.irisVideo = value
    }
}
