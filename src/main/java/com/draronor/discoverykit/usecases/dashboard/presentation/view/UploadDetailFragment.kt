/*
 * Shows the upload of one queued video. It restores the video after recreation by looking up its
 * saved id, fills a RecyclerView with the reflection's details, and wires the retry, options,
 * review and lesson-code buttons. Each resume runs onRefresh, which subscribes to the video's
 * upload, status and encryption streams on the main thread and registers the fragment as a queue
 * status listener. onPause undoes all of that, so these links exist only while the fragment is
 * resumed. Every path ends in refreshVideoStatus, which redraws progress, sets button visibility
 * for the current status and rebuilds the adapter's list.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.draronor.android_sdk.networking.IrisError
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.HorizontalProgressView
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.model.UploadStatusListener
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.model.ReflectionDetailItem
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.model.ReflectionDetailTitlesEnum
import com.draronor.discoverykit.usecases.dashboard.presentation.view.adapters.UploadDetailRecyclerAdapter
import com.draronor.discoverykit.usecases.uploadDetailOptions.UploadDetailOptionsFragment
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.IrisFriendlyError
import com.draronor.discoverykit.utils.IrisLocalError
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.ReviewVideo
import com.draronor.discoverykit.utils.add
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class UploadDetailFragment : BaseFragment(), UploadDetailView, UploadStatusListener {

    /**
     * Bundle key for the video id. onSaveInstanceState writes it and onCreateView reads it back.
     */
    private val videoKeySavedState = "irisVideoKey"

    // region Properties

    var onBackTapped: (() -> Unit)? = null
    /**
     * Must be assigned by the caller before the view is created, unless saved state supplies it.
     * Otherwise the first read in onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var irisVideo: IrisVideo
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerAdapter: UploadDetailRecyclerAdapter

    /**
     * These stay null until the first setListeners. They are reassigned on every resume and
     * disposed in onPause.
     */
    private var uploadProgressDisposable: Disposable? = null
    private var statusDisposable: Disposable? = null
    private var encryptProgressDisposable: Disposable? = null

    // endregion

    // region Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Restore the video from the queue by the id saved in onSaveInstanceState
        if (savedInstanceState != null) {
            // The !! throws if the queue no longer holds a video with the saved id.
            this.irisVideo =
                IrisQueue.getInstance().videoById(savedInstanceState.getInt(videoKeySavedState))!!
        }

        // Created here but attached to the RecyclerView only in onViewCreated.
        viewManager = LinearLayoutManager(this@UploadDetailFragment.activity)

        val view = inflater.inflate(R.layout.fragment_upload_detail, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = this.requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.findViewById<TextView>(R.id.toolbar_title).text =
            this.irisVideo.reflection?.tittle
        // refreshVideoStatus reads recyclerAdapter at its end, so it depends on this branch having
        // run while attached to an activity.
        if (this@UploadDetailFragment.activity != null) {
            this.recyclerAdapter =
                UploadDetailRecyclerAdapter(
                    ArrayList(
                        this.irisVideo.reflectionDetails()
                    )
                )

            val recyclerIntris =
                this.requireView().findViewById<RecyclerView>(R.id.uploadDetailRecyclerItems)

            recyclerIntris.setHasFixedSize(true)
            recyclerIntris.layoutManager = this.viewManager
            recyclerIntris.adapter = recyclerAdapter
        }

        // Retry hands the same video back to the queue. The new progress then arrives through the
        // streams subscribed in setListeners.
        this.requireView().findViewById<Button>(R.id.uploadDetailRetry).setOnClickListener {
            IrisQueue.getInstance().restart(this.irisVideo)
        }

        this.requireView().findViewById<Button>(R.id.uploadDetailOptions).setOnClickListener {
            navigation.add(
                UploadDetailOptionsFragment.newInstance(this.irisVideo)
            )
        }
        this.requireView().findViewById<Button>(R.id.uploadDetailReview).setOnClickListener {
            ReviewVideo.review(
                requireContext(),
                this.irisVideo
            )
        }
        this.requireView().findViewById<Button>(R.id.uploadDetailLessonCode).setOnClickListener {
            // The lesson code is stored on the reflection before restart is called, so the
            // restarted video carries it. If the video has no reflection, the code is dropped but
            // the restart still happens.
            Alerts.showInputAlert(
                requireContext(),
                getContext()?.getString(R.string.upload_detail_lesson_code_button_title),
                getContext()?.getString(R.string.customize_hint_lesson_code)
            ) { lessonCode ->
                this.irisVideo.reflection?.lessonCode = lessonCode
                IrisQueue.getInstance().restart(this.irisVideo)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The id is the only thing saved. The !! throws if the video has no id.
        outState.putInt(videoKeySavedState, this.irisVideo.id!!)
    }

    /**
     * Runs from onRefresh on every onResume. The three subscriptions, the progress bar's binding and
     * the queue's status listener are disposed in onPause.
     */
    override fun setListeners() {
        // Upload progress is a fraction scaled to the bar's percent, so 0.42 becomes 42. The byte
        // counts show as short sizes such as "1.2 MB/3.4 MB". The empty error handler swallows
        // stream errors and ends this subscription.
        this.uploadProgressDisposable =
            this.irisVideo.videoUploadObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ progressInfo ->
                    this.requireView().findViewById<HorizontalProgressView>(R.id.uploadDetailProgressBar)
                        ?.progress = (progressInfo.progress * 100).toInt()
                    val bytesString =
                        Formatter.formatShortFileSize(context, progressInfo.bytesSent)
                    val bytesTotalString =
                        Formatter.formatShortFileSize(context, progressInfo.bytesTotal)
                    this.requireView().findViewById<TextView>(R.id.uploadDetailProgress).text =
                        "$bytesString/$bytesTotalString"
                }, {

                })

        // The emitted status is not used. The screen is redrawn from irisVideo's current state
        // instead.
        this.statusDisposable =
            this.irisVideo.statusObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status ->
                    refreshVideoStatus(this.irisVideo)
                }, {

                })

        // Encryption progress is passed to the bar as it is, without the ×100 applied to upload
        // progress. The same bar serves both phases.
        this.encryptProgressDisposable =
            this.irisVideo.videoEncryptionObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { progressInfo ->
                    this.requireView().findViewById<HorizontalProgressView>(R.id.uploadDetailProgressBar)
                        ?.progress = progressInfo.progress.toInt()
                }.subscribe()

        // Binds the progress view to this video. The view's dispose in onPause releases that
        // binding.
        this.requireView().findViewById<HorizontalProgressView>(R.id.uploadDetailProgressBar)
            .irisVideo = this.irisVideo
        // The map is keyed by this fragment, so registering again on a later resume replaces the
        // entry instead of adding one. onPause removes it.
        IrisQueue.getInstance().statusListeners[this] = this.irisVideo
    }

    override fun onRefresh() {
        super.onRefresh()
        // Subscribing first and then redrawing at once shows the current state without waiting for
        // the first emission.
        this.setListeners()
        this.refreshVideoStatus(this.irisVideo)
    }

    override fun onResume() {
        super.onResume()
        this.onRefresh()
    }

    /**
     * Undoes every step of setListeners, so a later onResume starts from a clean state and no
     * stream or listener is left holding this fragment.
     */
    override fun onPause() {
        super.onPause()
        this.uploadProgressDisposable?.dispose()
        this.requireView().findViewById<HorizontalProgressView>(R.id.uploadDetailProgressBar)
            .dispose()
        this.statusDisposable?.dispose()
        this.encryptProgressDisposable?.dispose()
        IrisQueue.getInstance().statusListeners.remove(this)
    }
    // endregion

    // region UploadDetailView

    override fun refreshVideoStatus(video: IrisVideo) {
        // uploadProgress is a fraction of the file, and the sent bytes are derived from the file
        // size. For example, 10,000,000 bytes at 0.25 gives 2,500,000 sent and a bar at 25.
        val progress = video.videoProgress.uploadProgress
        this.requireView().findViewById<HorizontalProgressView>(R.id.uploadDetailProgressBar)
            .progress = (progress * 100).toInt()
        val bytesString =
            Formatter.formatShortFileSize(context, (video.fileSize() * progress).toLong())
        val bytesTotalString = Formatter.formatShortFileSize(context, video.fileSize())
        this.requireView().findViewById<TextView>(R.id.uploadDetailProgress).text =
            "$bytesString/$bytesTotalString"
        // Each branch changes only some views, and the others keep their previous visibility.
        // Statuses not listed leave every view as it was. The review button is only ever made
        // visible here, never hidden.
        when (video.uploadStatus) {
            UploadStatus.error -> {
                this.requireView().findViewById<TextView>(R.id.uploadDetailProgress).visibility =
                    View.GONE
                // The retry button is hidden when no reflection is set. For IrisFriendlyError the
                // error message decides. Any other error shows it.
                this.requireView().findViewById<Button>(R.id.uploadDetailRetry).visibility =
                    if (video.error is IrisLocalError.NoUserSetReflection) {
                        View.GONE
                    } else {
                        if (video.error is IrisFriendlyError) {
                            // The cast compiles against an IrisError parameter, so
                            // IrisFriendlyError is a subtype of IrisError. The call may also show
                            // the lesson-code button.
                            this.visibilityRetryButtonAfterError(video.error as IrisFriendlyError)
                        } else {
                            View.VISIBLE
                        }
                    }

            }
            UploadStatus.inProgress -> {
                this.requireView().findViewById<TextView>(R.id.uploadDetailProgress).visibility =
                    View.VISIBLE
                this.requireView().findViewById<Button>(R.id.uploadDetailLessonCode).visibility =
                    View.GONE
            }
            UploadStatus.completed -> {
                this.requireView().findViewById<Button>(R.id.uploadDetailRetry).visibility =
                    View.GONE
                this.requireView().findViewById<HorizontalProgressView>(R.id.uploadDetailProgressBar)
                    .progress = 100
                this.requireView().findViewById<TextView>(R.id.uploadDetailProgress).visibility =
                    View.GONE
                this.requireView().findViewById<Button>(R.id.uploadDetailReview).visibility =
                    View.VISIBLE
                this.requireView().findViewById<Button>(R.id.uploadDetailLessonCode).visibility = View.GONE
            }

            UploadStatus.authenticating -> {
                this.requireView().findViewById<TextView>(R.id.uploadDetailProgress).visibility =
                    View.GONE
                this.requireView().findViewById<Button>(R.id.uploadDetailLessonCode).visibility = View.GONE
            }
            UploadStatus.encrypting -> {
                this.requireView().findViewById<TextView>(R.id.uploadDetailProgress).visibility =
                    View.GONE
                this.requireView().findViewById<Button>(R.id.uploadDetailLessonCode).visibility = View.GONE
            }
            UploadStatus.generatingHash -> {
                this.requireView().findViewById<TextView>(R.id.uploadDetailProgress).visibility =
                    View.GONE
                this.requireView().findViewById<Button>(R.id.uploadDetailLessonCode).visibility = View.GONE
            }
            else -> {}
        }
        // The list is rebuilt from this.irisVideo, not from the video argument. The
        // data-set-changed call then redraws every row.
        this.recyclerAdapter.dataset = ArrayList(this.irisVideo.reflectionDetails())
        this.recyclerAdapter.notifyDataSetChanged()
    }

    override fun goBack() {
        this.onBackTapped?.invoke()
    }

    override fun showSnackBar(text: String) {
        // Nothing is shown while the fragment is detached. The snackbar is anchored to the
        // activity's root view, not to this fragment's view.
        activity?.let { activity ->
            Snackbar.make(activity.window.decorView.rootView, text, Snackbar.LENGTH_SHORT)?.show()
        }
    }

    // endregion

    // region UploadStatusListener
    override fun onUploadStatusChanged(video: IrisVideo) {
        // The redraw touches views, so it is posted to the UI thread. It is skipped when there is
        // no activity.
        activity?.runOnUiThread {
            refreshVideoStatus(video)
        }
    }
    // endregion

    private fun visibilityRetryButtonAfterError(
        error: IrisError
    ): Int {
        // This when is an expression with no else, so it must cover every IrisErrorMessage value,
        // and adding a value needs a branch here. It returns the retry button's visibility and
        // also sets the lesson-code button as a side effect. For example, MISSING_LESSON_CODE
        // shows the lesson-code button and hides retry.
        return when (error.errorMessage) {
            IrisErrorMessage.MISSING_LESSON_CODE -> {
                this.requireView().findViewById<Button>(R.id.uploadDetailLessonCode).visibility = View.VISIBLE
                View.GONE
            }
            // For every other listed error, retry is shown and lesson-code entry is hidden.
            IrisErrorMessage.MOBILE_ACCESS_DISABLED,
            IrisErrorMessage.STUDENT_FORBIDDEN,
            IrisErrorMessage.NOT_APPROVED,
            IrisErrorMessage.LTI_ONLY,
            IrisErrorMessage.ACCOUNT_DEACTIVATED,
            IrisErrorMessage.MANY_LOGIN_ATTEMPTS,
            IrisErrorMessage.EXPIRED_VERSION,
            IrisErrorMessage.INTERNAL,
            IrisErrorMessage.FILE_INVALID,
            IrisErrorMessage.CANNOT_UPDATE_REFLECTION_DONT_OWN,
            IrisErrorMessage.DELETED_RESOURCE,
            IrisErrorMessage.INVALID_SESSION,
            IrisErrorMessage.BASIC_ACCOUNT,
            IrisErrorMessage.NOT_FOUND,
            IrisErrorMessage.INVALID_LOGIN,
            IrisErrorMessage.MAINTENANCE -> {
                this.requireView().findViewById<Button>(R.id.uploadDetailLessonCode).visibility =
                    View.GONE
                View.VISIBLE
            }
        }
    }

}

// Details with a value; the file size is only listed while the video is not uploaded
private fun IrisVideo.reflectionDetails(): List<ReflectionDetailItem> =
    listOf(
        ReflectionDetailItem(ReflectionDetailTitlesEnum.Title, reflection?.tittle),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.Username,
            reflection?.user?.username
        ),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.ReflectionId,
            reflection?.reflectionId?.toString()
        ),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.Version,
            versionRecorded
        ),
        ReflectionDetailItem(ReflectionDetailTitlesEnum.Duration, duration()),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.RecordedDate,
            recordStartDateString
        ),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.UploadDate,
            uploadedDateString
        )
    ).filter { it.value != null }.let { details ->
        if (!isUploaded)
            // Size is added after the null filter, so it skips that check and, when present,
            // always comes last. For example, a video with no reflection loses Title, Username and
            // ReflectionId but keeps the other items with values, then Size if it is not uploaded.
            details.plus(
                ReflectionDetailItem(
                    ReflectionDetailTitlesEnum.Size,
                    fileSizeText()
                )
            )
        else
            details
    }
