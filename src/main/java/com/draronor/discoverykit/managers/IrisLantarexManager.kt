/*
 * Runs a remote support session for the app through one shared manager that also acts as the
 * session's delegate. Starting a session adds a floating banner to the screen, sets status to
 * CONNECTING and starts the session on a background thread. The session then calls back here:
 * sessionDidConnect asks for screen capture permission, and sessionDidDisconnect removes the
 * banner. Activity results must be forwarded to activityResult, which starts the capture service
 * or grants permissions to the session. The status subject is the state other code watches, and
 * stopSession or a disconnect returns it to DISCONNECTED.
 */
package com.draronor.discoverykit.managers

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.lantarex.android.scccommon.SpecialActionHandler
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories
import com.lantarex.android.sdk.LantarexSession
import com.lantarex.android.sdk.LantarexSessionDelegate
import com.lantarex.android.sdk.LantarexSessionSingleton
import com.lantarex.android.sdk.PromptSelection
import com.lantarex.android.sdk.SessionStartException
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.customviews.FloatingView
import com.draronor.discoverykit.services.LantarexSessionScrapperService
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.GenericPromptDialog
import com.draronor.discoverykit.utils.Alerts
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

class IrisLantarexManager : LantarexSessionDelegate {

    companion object {
        /**
         * The single shared manager; the session, the banner and the status subject all live on
         * it.
         */
        val instance = IrisLantarexManager()
    }

    /**
     * Request codes for startActivityForResult; activityResult tells the two prompts apart by
     * them.
     */
    private val STORAGE_PROMPT_ID = 2
    private val SCRAPER_PROMPT_ID = 1
    private val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469

    var lantarexSession: LantarexSession? = null
    var lantarexFloatingView: FloatingView? = null
    /**
     * Held weakly so the manager does not keep a finished activity alive; removeOverlapedBanner
     * finds the banner's layout through it.
     */
    private var weakActivity: WeakReference<Activity>? = null

    /**
     * Holds the latest state, so a new subscriber receives it at once and startLantarexSession can
     * read it through value.
     */
    val status: BehaviorSubject<LantarexStatus> = BehaviorSubject.createDefault(LantarexStatus.DISCONNECTED)

    /**
     * The activity reference, like everything after the status check, is set only from
     * DISCONNECTED, and CONNECTING is set before the session starts.
     */
    fun startLantarexSession(activity: Activity) {
        if (status.value != LantarexStatus.DISCONNECTED) return
        weakActivity = WeakReference(activity)
        this.showOverlapedBanner(activity)
        status.onNext(LantarexStatus.CONNECTING)

        if (lantarexSession == null) {
            lantarexSession = LantarexSessionSingleton.createLantarexSession(
                DraroNorApplication.instance,
                "examplesite",
                // A setting points runs at another appliance (this machine); the built-in host otherwise.
                System.getProperty("lantarex.host", "support.vendor.example"),
                Integer.getInteger("lantarex.port", 443),
                this
            )
        }
        // Set on every start, including when the session was created during an earlier one.
        lantarexSession?.setRunningActivity(activity)
        // startWithIssueId runs off the main thread, and a start failure is passed back to the
        // main thread through the activity.
        thread {
            try {
                lantarexSession?.startWithIssueId("discoverykit_issue")
            } catch (e: SessionStartException) {
                // The session could not start: back to DISCONNECTED, without the banner.
                activity.runOnUiThread { sessionDidDisconnect() }
            }
        }
    }

    /**
     * Android 14 lets a mediaProjection service go foreground only once the user has agreed to
     * the capture, and grants the projection only to an app running one: the service is started
     * with the user's answer and hands it on to the session.
     */
    private fun startForegroundService(activity: Context, resultCode: Int, intent: Intent?) {

        // Notification channels exist only from Android O on, and creating one again with the same
        // id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationChannel = NotificationChannel(
                "com.draronor.discoverykit", activity.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )

            val notificationManager =
                activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(notificationChannel)
        }

        activity.startService(Intent(activity, LantarexSessionScrapperService::class.java)
            .putExtra(LantarexSessionScrapperService.RESULT_CODE, resultCode)
            .putExtra(LantarexSessionScrapperService.RESULT_DATA, intent))
    }

    private fun stopForegroundService(activity: Activity) {
        activity.stopService(Intent(activity, LantarexSessionScrapperService::class.java))

    }

    fun stopSession(activity: Activity) {
        // Ends the session, then clears the banner and the status here directly, and stops the
        // capture service last.
        lantarexSession?.endSession()
        this.removeOverlapedBanner()
        status.onNext(LantarexStatus.DISCONNECTED)
        this.stopForegroundService(activity)
    }

    fun showOverlapedBanner(activity: Activity) {
        // Only one banner is kept, so a second call while one is shown does nothing.
        if (lantarexFloatingView != null) return
        val floatingView = FloatingView(activity).also {
            // Asks for confirmation on whichever activity is current, but stops the session with
            // the activity the banner was created on. If there is no current activity, a tap does
            // nothing.
            it.setOnClickListener {
                val currentActivity = DraroNorApplication.instance
                    .currentActivity ?: return@setOnClickListener

                Alerts.showChooseError(
                    currentActivity,
                    title = currentActivity.resources.getString(R.string.support_lantarex_cancel_prompt_text),
                    description = null,
                    { stopSession(activity) },
                    {}
                )
            }
        }
        this.lantarexFloatingView = floatingView
        val rootLayout = activity.findViewById<ConstraintLayout>(R.id.recording_mainLayout)
        val constraintSet = ConstraintSet()
        // The id must exist before clone, which needs an id on every child, and before the
        // constraints below, which refer to it.
        floatingView.id = View.generateViewId()

        rootLayout.addView(floatingView, rootLayout.childCount)
        val heightDp = 70
        // Converts 70 dp to pixels for both width and height; for example, at density 2.0 this
        // gives 140 px.
        val heightPx = (heightDp * activity.resources.displayMetrics.density).toInt()
        floatingView.layoutParams = ConstraintLayout.LayoutParams(
            heightPx,
            heightPx
        )
        constraintSet.clone(rootLayout)
        // Places the end edge 60 px from the parent's end and pins both top and bottom to the
        // parent, which centres the banner vertically.
        constraintSet.connect(
            floatingView.id,
            ConstraintSet.END,
            rootLayout.id,
            ConstraintSet.END,
            60
        )
        constraintSet.connect(floatingView.id, ConstraintSet.TOP, rootLayout.id, ConstraintSet.TOP, 0)
        constraintSet.connect(
            floatingView.id,
            ConstraintSet.BOTTOM,
            rootLayout.id,
            ConstraintSet.BOTTOM,
            0
        )
        constraintSet.applyTo(rootLayout)
    }

    fun removeOverlapedBanner() {
        // If the activity is gone or lacks this layout, nothing is removed and the field stays
        // set, so a later showOverlapedBanner returns early.
        this.weakActivity?.get()?.findViewById<ConstraintLayout?>(R.id.recording_mainLayout)
            ?.let { rootLayout ->
                this.lantarexFloatingView?.let { lantarexBanner ->
                    rootLayout.removeView(lantarexBanner)
                    this.lantarexFloatingView = null
                }
            }
    }

    override fun getAdditionalSysInfoCategories(): SysInfoCategories? {
        return SysInfoCategories()
    }

    override fun sessionDidDisconnect() {
        // Called by the session, and by startLantarexSession when a start fails. Unlike
        // stopSession, it does not end the session or stop the capture service.
        this.removeOverlapedBanner()
        status.onNext(LantarexStatus.DISCONNECTED)
    }

    override fun annotationsEnded() {
    }

    override fun getSpecialActionHandlers(): MutableList<SpecialActionHandler> {
        return mutableListOf<SpecialActionHandler>()
    }

    override fun repDidDisconnect() {
    }

    override fun annotationsStarted() {
    }

    override fun showPrompt(
        promptString: String?,
        promptItems: MutableList<String>?,
        defaultPrompt: Int,
        promptSelection: PromptSelection?
    ) {
        // The dialog gives a zero-based index, and the session receives that index plus one: the
        // first item, which = 0, is sent as 1. Both promptItems and a current activity are
        // required here, and a null in either one throws.
        val dialog = GenericPromptDialog(
            promptString,
            promptItems!!,
            { _, which ->
                promptSelection?.buttonSelected(which + 1)
            },
            DraroNorApplication.instance.currentActivity!!,
            0
        )

        dialog.show()
    }

    override fun sessionReconnectSucceeded() {
    }

    override fun didReceiveUrlPush(url: String?) {
    }

    override fun sessionDidConnect() {
        // The answer to the capture prompt comes back as an activity result with
        // SCRAPER_PROMPT_ID, which must be passed on to activityResult.
        lantarexSession?.promptScraperPermission(
            DraroNorApplication.instance.currentActivity,
            SCRAPER_PROMPT_ID
        )
        status.onNext(LantarexStatus.CONNECTED)
    }

    override fun sessionReconnectStart() {
    }

    override fun getSessionDevice(): String {
        // The device id is read through the application's content resolver.
        return Settings.Secure.getString(
            DraroNorApplication.instance.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    override fun getSessionUser(): String {
        return "dkUser"
    }

    override fun screenSharingStarted() {
    }

    override fun didReceiveChatMessage(message: String?) {
    }

    override fun repDidConnect() {
    }

    override fun screenSharingStopped() {
    }

    override fun storagePermissionRequested(intent: Intent?) {
        // With no current activity the request is dropped; otherwise the result comes back with
        // STORAGE_PROMPT_ID.
        DraroNorApplication.instance.currentActivity?.startActivityForResult(intent, STORAGE_PROMPT_ID)
    }

    fun activityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // When capture is approved, the result goes to the foreground service instead of the
        // session, while a refusal or cancel goes to the session directly. Storage results are
        // passed on whatever their result code.
        if (requestCode == SCRAPER_PROMPT_ID) {
            if (resultCode == Activity.RESULT_OK) {
                startForegroundService(DraroNorApplication.instance, resultCode, intent)
            } else {
                lantarexSession?.grantScraperPermission(resultCode, intent)
            }
        } else if (requestCode == STORAGE_PROMPT_ID) {
            lantarexSession?.grantStoragePermission(intent)
        }
    }
}
