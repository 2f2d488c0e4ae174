/*
 * Shows the upload queue as rows, each showing one IrisVideo's title, user name, avatar and upload
 * status. Setting ViewHolder.video binds a row. It detaches the holder from the previous video and
 * drops its status subscription. It then registers as the new video's progress listener and in
 * IrisQueue's statusListeners. After that it subscribes to statusObservable on the main thread and
 * paints once through refreshStatus. Listener callbacks also end in refreshStatus on the UI
 * thread. deleteItem removes a row, and clicks go to mItemClickListener with the row's current
 * position.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view.adapters

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.customviews.CircleImageView
import com.draronor.discoverykit.customviews.HorizontalProgressView
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadProgressListener
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.model.UploadStatusListener
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate
import com.draronor.discoverykit.utils.AvatarsManager
import com.draronor.discoverykit.utils.IrisLocalError
import com.draronor.discoverykit.utils.IrisQueue

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.runOnUiThread

internal class UploadsRecyclerAdapter(
        var dataset: ArrayList<IrisVideo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While this is null, tapping a row does nothing.
     */
    var mItemClickListener: OnItemClickListener? = null

    /**
     * deleteItem overwrites this on each removal, so only the latest removed video is kept.
     */
    private var mRecentlyDeletedItem: IrisVideo? = null

    /**
     * One instance serves every ViewHolder of this adapter for avatar loading.
     */
    private val avatarsManager = AvatarsManager()

    /**
     * Assigning video does all the binding work: listener registration, status subscription and
     * the first repaint.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).video = dataset[position]
    }

    override fun getItemCount()= dataset.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(parent.inflate(parent, R.layout.upload_item))

    /**
     * position must be within 0 until dataset.size, otherwise removeAt throws. notifyItemRemoved
     * comes after the removal so RecyclerView shifts the rows below it to match the list.
     */
    fun deleteItem(position: Int) {
        mRecentlyDeletedItem = dataset[position]
        dataset.removeAt(position)
        notifyItemRemoved(position)
    }
    interface OnItemClickListener {

        fun onItemClick(view: View, position: Int, video: IrisVideo)

    }

    /**
     * Positions shift after deleteItem, so this returns whatever video is at that index now.
     */
    fun itemByPosition(position: Int) = dataset[position]

    /**
     * The class is inner so clicks can read dataset and mItemClickListener from the adapter.
     */
    inner class ViewHolder(
            val view: View,
            val txtTitle : TextView = view.findViewById(R.id.upload_item_title),
            val txtUsername : TextView = view.findViewById(R.id.upload_item_username),
            val txtStatus: TextView = view.findViewById(R.id.upload_item_status),
            val imageView : CircleImageView = view.findViewById(R.id.upload_item_avatar),
            val progressBar: HorizontalProgressView = view.findViewById(R.id.upload_item_progressbar),
            val arrowImage: ImageView = view.findViewById(R.id.horizontal_progress_arrow)
    ) : RecyclerView.ViewHolder(view), UploadProgressListener, UploadStatusListener, View.OnClickListener {

        /**
         * The drawable is loaded once per holder. It shows while an avatar loads and when the load
         * fails.
         */
        val placeholder = view.context.getDrawable(R.drawable.portrait_placeholder)

        /**
         * Each holder keeps at most one status subscription. It is disposed before a new video is
         * bound, so an old video's updates cannot repaint a reused row.
         */
        private var statusDisposable: Disposable? = null
        private var avatarDisposable: Disposable? = null
        /**
         * The colours are captured at construction, before any status colour is applied, so the
         * fallback branch can restore them.
         */
        private val defaultTitleColors = txtTitle.textColors
        private val defaultUsernameColors = txtUsername.textColors

        init {
            progressBar.smallVersion = true
        }

        var video: IrisVideo? = null
            set(value) {
                // The listener is cleared only if it still points at this holder. For example, if
                // the video is now bound to another holder, that holder keeps receiving progress.
                field?.let { if (it.uploadProgressListener === this) it.uploadProgressListener = null }
                field = value
                statusDisposable?.dispose()

                // A null value keeps the last painted content and leaves no status subscription.
                if (value != null) {
                    progressBar.irisVideo = value

                    this.view.setOnClickListener(this)
                    value.uploadProgressListener = this
                    // The map is keyed by this holder, so rebinding replaces its entry rather than
                    // adding another one.
                    IrisQueue.getInstance().statusListeners[this] = value

                    //Observes the per video status changes. Refreshes the item once a video status changes.
                    statusDisposable = value.statusObservable
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe{
                                // The emitted value is ignored, and the row is repainted from the
                                // captured video.
                                refreshStatus(value)
                            }

                    // The first paint happens here, without waiting for the observable to emit.
                    refreshStatus(value)
                }
            }


        override fun onClick(v: View?) {
            val position = adapterPosition
            // adapterPosition is NO_POSITION while an update is pending. Returning avoids reading
            // dataset[-1].
            if (position == RecyclerView.NO_POSITION) return
            // The listener gets the item currently at that position, read from dataset rather than
            // from the video field.
            mItemClickListener?.onItemClick(v!!, position, dataset[position])
        }

        internal fun refreshStatus(video: IrisVideo) {

            // A null or empty title falls back to the dashboard_item_no_title string.
            txtTitle.text = if(!video.reflection?.tittle.isNullOrEmpty()) video.reflection?.tittle else view.resources.getString(R.string.dashboard_item_no_title)
            txtUsername.text = "${video.reflection?.user?.firstName} ${video.reflection?.user?.lastName}"

            // The placeholder goes in first so a reused row never shows the previous user's avatar
            // while the new one loads.
            imageView.setImageDrawable(placeholder)

            // Cancelling the earlier load stops a late bitmap for another user from landing in
            // this row.
            avatarDisposable?.dispose()
            video.reflection?.user?.let { user ->
                avatarDisposable = avatarsManager.imageFromUser(user, view.context)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ bitmap ->
                            imageView.setImageBitmap(bitmap)

                        }, {
                            imageView.setImageDrawable(placeholder)
                        })
            }

            // A video that is not uploaded and has no user gets a local error. The error branch
            // below shows that error's message.
            if(video.reflection?.user == null && !video.isUploaded)
            {
                video.error = IrisLocalError.NoUserSetReflection(view.context.getString(R.string.iris_local_error_no_user))
            }

            if(video.isUploaded){
            }


            // While authenticating, in progress or encrypting, the title and name use
            // colorPrimary. An error uses irisRed, and completed uses text_color_secondary. Any
            // other status restores the default colours and clears the status text. The arrow tint
            // is regular for authenticating, error and completed, and secondary otherwise.
            when (video.uploadStatus) {

                UploadStatus.authenticating -> {
                    txtStatus.text = view.context.resources.getText(R.string.upload_view_status_authenticating)
                    txtTitle.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    txtUsername.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_regular), PorterDuff.Mode.SRC_IN)
                }
                UploadStatus.inProgress -> {
                    txtStatus.text = view.context.resources.getText(R.string.upload_view_title)
                    txtTitle.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    txtUsername.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_secondary), PorterDuff.Mode.SRC_IN)
                }
                UploadStatus.error -> {
                    // When there is no error, the text is null and the TextView shows nothing.
                    txtStatus.text = video.error?.localizedMessage
                    txtTitle.setTextColor(view.context.resources.getColor(R.color.irisRed))
                    txtUsername.setTextColor(view.context.resources.getColor(R.color.irisRed))
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_regular), PorterDuff.Mode.SRC_IN)
                }
                UploadStatus.encrypting -> {
                    txtStatus.text = view.context.getString(R.string.upload_status_encrypting)
                    txtTitle.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    txtUsername.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_secondary), PorterDuff.Mode.SRC_IN)
                }
                UploadStatus.completed -> {
                    txtStatus.text = "Uploaded"
                    txtTitle.setTextColor(view.context.resources.getColor(R.color.text_color_secondary))
                    txtUsername.setTextColor(view.context.resources.getColor(R.color.text_color_secondary))
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_regular), PorterDuff.Mode.SRC_IN)
                }
                else -> {
                    // Title and username return to the layout's default colours.
                    txtTitle.setTextColor(defaultTitleColors)
                    txtUsername.setTextColor(defaultUsernameColors)
                    txtStatus.text = ""
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_secondary), PorterDuff.Mode.SRC_IN)
                }
            }


        }

        /**
         * Both status callbacks hand refreshStatus to the UI thread, because views may only be
         * changed there.
         */
        override fun onStatusChanged(video: IrisVideo) {
            view.context.runOnUiThread { refreshStatus(video) }
        }
        override fun onUploadStatusChanged(video: IrisVideo) {
            view.context.runOnUiThread { refreshStatus(video) }
        }
        override fun onUploadProgressChanged(progress: Float, bytesSent: Long, bytesTotal: Long) {
            view.context.runOnUiThread { }
        }


    }
}
