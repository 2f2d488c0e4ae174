/*
 * Models one recorded video as a mutable record of its stored columns, plus upload and encryption
 * state held only in memory. Status changes go through the uploadStatus setter, which calls a
 * listener only on a real change but emits every assignment to a BehaviorSubject. Assigning a
 * non-null error forces the error status, zeroes upload progress and spends one of the retry
 * attempts. Progress reaches observers through listeners and PublishSubjects, with VideoProgress
 * pushing encryption progress itself. The other members turn stored epoch-millisecond longs and
 * the local path into Dates, display strings and Files.
 */
package com.draronor.discoverykit.model

import android.net.Uri
import android.text.format.DateUtils
import com.draronor.discoverykit.application.DraroNorApplication
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.Serializable
import java.util.Date
import kotlin.math.abs

data class IrisVideo(
    var localPath: String?,
    var recordStartTime: Long?,
    val id: Int?,
    var recordStopTime: Long?,
    var isRecorded: Boolean?,
    var sha256: String?,
    var durationSeconds: Long?,
    var versionRecorded: String?,
    var encryptionKey: String?,
    var isEncrypted: String?,
    var reflectionId: Int?,
    var uploaded: Int?,
    var uploadedTime: Long?
) {
    /**
     * Notified when this video's upload status or upload progress changes.
     */
    var uploadProgressListener: UploadProgressListener? = null
    var encryptionProgressListener: EncryptionProgressListener? = null
    /**
     * This setter emits every assignment to statusObservable, even a repeated value. It skips the
     * encrypting guard, which is why resetStatus can leave encrypting.
     */
    private var _uploadStatus: UploadStatus = UploadStatus.unknown
        set(value) {
            field = value
            statusObservable.onNext(value)
        }
    private var uploadAttempts = 2

    var uploadStatus: UploadStatus
        get() {
            return _uploadStatus
        }
        set(value) {
            // sameStatus is read before the write so the listener fires only when the status
            // actually changes.
            val sameStatus = value == _uploadStatus
            // While encrypting, every assignment here is dropped, including the error status
            // pushed by the error setter. Within this class, only resetStatus moves out of
            // encrypting.
            if (this._uploadStatus == UploadStatus.encrypting) {
                // Can't set while encrypting
                return
            }
            _uploadStatus = value
            // Moving to any non-error status clears error. The error setter's null branch does
            // nothing else, so this cannot recurse.
            if (_uploadStatus != UploadStatus.error) {
                error = null
            }
            if (!sameStatus) {
                uploadProgressListener?.onStatusChanged(this)
            }
        }

    val videoProgress = VideoProgress()
    /**
     * Upload and encryption subjects are PublishSubjects, so subscribers only receive progress
     * emitted after they subscribe.
     */
    val videoUploadObservable: PublishSubject<VideoUploadInfo> = PublishSubject.create<VideoUploadInfo>()
    val videoEncryptionObservable: PublishSubject<VideoEncryptionInfo> = PublishSubject.create<VideoEncryptionInfo>()
    /**
     * BehaviorSubject replays the latest status to each new subscriber, starting from unknown.
     */
    val statusObservable: BehaviorSubject<UploadStatus> = BehaviorSubject.createDefault(_uploadStatus)

    var awsDetails: AwsDetails? = null

    var error: Error? = null
        set(value) {
            // The field is written before the status change, so a listener that reads error during
            // onStatusChanged sees the new value.
            field = value

            if (value != null) {
                uploadStatus = UploadStatus.error
                // Reset the progress
                videoProgress.uploadProgress = 0f
                // Every non-null assignment to error uses one attempt. The count
                // stops at 0. Starting from 2, two errors make canUpload false until
                // restartUploadAttempts runs.
                uploadAttempts = Math.max(0, uploadAttempts - 1)
            }
        }

    val canUpload: Boolean
        get() {
            return uploadAttempts > 0
        }

    /**
     * Restores the two attempts that non-null error assignments count down.
     */
    fun restartUploadAttempts() {
        uploadAttempts = 2
    }

    private var uploadedDate: Date? = null
    val isUploaded: Boolean
        get() {
            // Only the stored value 1 counts as uploaded; null, 0 and any other number read as
            // false.
            return uploaded != null && uploaded == 1
        }
    val isVideoEncrypted: Boolean
        get() = encryptionKey != null

    var reflection: IrisReflection? = null
        set(r: IrisReflection?) {
            // Setting the object also rewrites reflectionId, to null when cleared; assigning
            // reflectionId directly leaves this field unchanged.
            reflectionId = r?.id
            field = r
        }

    fun setUploaded(value: Boolean) {
        uploaded = if (value) 1 else 0
    }

    /**
     * Writes the backing property directly, so it works even while encrypting and emits unknown on
     * statusObservable, but it does not call the listener or clear error.
     */
    fun resetStatus() {
        _uploadStatus = UploadStatus.unknown
    }

    // Abbreviated month, date, year and time
    private val dateFormatFlags = 65557

    /**
     * Table and column name strings for the stored record.
     */
    class IrisVideoEntry {
        companion object {
            const val TABLE_NAME = "IrisVideo"
            const val COLUMN_LOCAL_PATH = "localPath"
            const val COLUMN_LOCAL_ID = "id"
            const val COLUMN_RECORD_START_TIME = "recordStartTime"
            const val COLUMN_RECORD_STOP_TIME = "recordStopTime"
            const val COLUMN_IS_RECORDED = "isRecorded"
            const val COLUMN_IS_UPLOADED = "isUploaded"
            const val COLUMN_REFLECTION = "reflection"
            const val COLUMN_DURATION_SECONDS = "durationSeconds";
            const val COLUMN_ENCRYPTED = "isEncrypted"
            const val COLUMN_ENCRYPTION_KEY = "encryptionKey"
            const val COLUMN_VERSION_RECORDED = "versionRecorded"
            const val COLUMN_SHA256 = "sha256"
            const val COLUMN_UPLOADED_TIME = "uploadedTime";
        }
    }

    var recordStartDate: Date?
        get() {
        // recordStartTime holds epoch milliseconds for Date; the setter stores null for a null
        // date.
        return if (recordStartTime == null) {
            null
        } else {
            Date(recordStartTime!!)
        }
    }
        set(date) {
        recordStartTime = date?.time
    }

    /**
     * Reads uploadedTime, not the uploadedDate field, so a value loaded straight into uploadedTime
     * reads back the same as one set through setUploadedDate.
     */
    fun getUploadedDate(): Date? {
        return if (uploadedTime == null) null else Date(uploadedTime!!)
    }

    fun setUploadedDate(date: Date?) {
        uploadedDate = date
        uploadedTime = date?.time
    }

    val recordStartDateString: String? get() {
        return recordStartDate?.let {
            // Formats through the application context, so output follows the device locale and
            // time zone; the result is null when there is no start time.
            DateUtils.formatDateTime(
                DraroNorApplication.appContext,
                it.time,
                dateFormatFlags
            )
        }
    }

    val uploadedDateString: String? get() {
        return getUploadedDate()?.let {
            DateUtils.formatDateTime(
                DraroNorApplication.appContext,
                it.time,
                dateFormatFlags
            )
        }
    }

    var recordStopDate: Date?
        get() {
        return if (recordStopTime == null) {
            null
        } else {
            Date(recordStopTime!!)
        }
    }
        set(date) {
        recordStopTime = date?.time
    }

    fun fileSizeText(): String {
        val size = localPath?.let {
            val file = File(Uri.parse(it).path)
            val fileSizeInKB = file.length() / 1024.0
            val fileSizeInMB = fileSizeInKB / 1024.0

            // Anything over 1 MB is shown in MB. For example, 512 bytes gives "0.50 KB", 5,242,880
            // bytes gives "5.00 MB", and 4,096 bytes gives "4.00 KB". The decimal separator
            // follows the default locale. A file that does not exist has length 0 and shows "0.00
            // KB".
            if (fileSizeInMB > 1.0) {
                "${String.format("%.2f", fileSizeInMB)} MB"
            } else {
                "${String.format("%.2f", fileSizeInKB)} KB"
            }
        } ?: ""

        return size
    }

    fun fileSize(): Long {
        // Expects localPath to be non-null, since unlike fileSizeText it has no null branch; a
        // missing file gives 0.
        val file = File(Uri.parse(localPath).path)
        return file.length()
    }

    val file: File? get() {
        val file = localPath?.let {
            File(Uri.parse(it).path)
        }

        // Returns the File only when it exists on disk, so callers get null both for no path and
        // for a deleted file.
        return if (file?.exists() == true) {
            file
        } else {
            null
        }
    }

    fun duration(): String? {
        val seconds = durationSeconds ?: return null

        // durationSeconds is divided by 1000 before being split; for example, 3,723,000 gives
        // 3723, which is 1 hour, 2 minutes and 3 seconds, formatted as 1:02:03.
        val adjustedSeconds = (seconds / 1000);
        val absSeconds = abs(adjustedSeconds)
        val hours = absSeconds / 3600
        val minutes = (absSeconds % 3600) / 60
        val secs = absSeconds % 60

        val duration = String.format("%d:%02d:%02d", hours, minutes, secs)

        // The sign comes from the divided value and the parts from its absolute value, so -90,000
        // gives -0:01:30. Values between -999 and 999 become 0:00:00.
        return if (adjustedSeconds < 0) {
            "-" + duration
        } else {
            duration
        }
    }

    fun updateUploadProgress(progress: Float, bytesSent: Long, bytesTotal: Long) {
        // Stores progress first, then notifies the listener and the subject with the same numbers;
        // assigning VideoProgress.uploadProgress alone emits nothing.
        videoProgress.uploadProgress = progress
        uploadProgressListener?.onUploadProgressChanged(progress, bytesSent, bytesTotal)
        videoUploadObservable.onNext(VideoUploadInfo(progress, bytesSent, bytesTotal))
    }

    data class VideoUploadInfo(
        val progress: Float,
        val bytesSent: Long,
        val bytesTotal: Long
    )

    data class VideoEncryptionInfo(
        val progress: Float
    )

    override fun toString(): String {
        /**
         * The key is masked as **** (or null when absent). isEncrypted prints the key-derived
         * flag, not the stored string, and size reads the file on each call.
         */
        return "localPath=" + localPath +
                ", recordStartTime=" + recordStartTime +
                ", id=" + id +
                ", recordStopTime=" + recordStopTime +
                ", isRecorded=" + isRecorded +
                ", durationSeconds=" + durationSeconds +
                ", versionRecorded=" + versionRecorded +
                ", encryptionKey=" + (encryptionKey?.let { "****" }) +
                ", isEncrypted=" + isVideoEncrypted +
                ", uploadedTime=" + uploadedTime +
                ", uploaded=" + uploaded +
                ", reflectionId=" + reflectionId +
                ", sha256=" + sha256 +
                ", Reflection: " + reflection +
                ", size=" + fileSizeText() + " "
    }

    /**
     * This is an inner class, so each instance holds its IrisVideo and reaches that video's
     * listener and subject.
     */
    inner class VideoProgress() : Serializable {
        var uploadProgress: Float = 0f
        var encryptionProgress: Int = 0
            set(value) {
                field = value
                // Each assignment, even of an unchanged value, notifies the listener with the Int
                // and emits it as a Float.
                encryptionProgressListener?.onEncryptionProgressChanged(value)
                videoEncryptionObservable.onNext(VideoEncryptionInfo(value.toFloat()))
            }
    }

    data class AwsDetails(
        val secretKey: String,
        val accessKey: String,
        val tokenTemporary: String,
        val bucket: String,
        val endpoint: String,
        val uploadKey: String,
        val vmk: String
    ) : Serializable {
        /**
         * These are body properties, so the data class's generated equals, hashCode, toString and
         * copy ignore them.
         */
        var etag: String? = null
        var amazonObjectNamePrefix: String? = null
    }

    /**
     * Only the thirteen constructor fields are compared; listeners, status, progress, error,
     * attempts, awsDetails and the reflection object never affect equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IrisVideo) return false

        if (localPath != other.localPath) return false
        if (recordStartTime != other.recordStartTime) return false
        if (id != other.id) return false
        if (recordStopTime != other.recordStopTime) return false
        if (isRecorded != other.isRecorded) return false
        if (sha256 != other.sha256) return false
        if (durationSeconds != other.durationSeconds) return false
        if (versionRecorded != other.versionRecorded) return false
        if (encryptionKey != other.encryptionKey) return false
        if (isEncrypted != other.isEncrypted) return false
        if (reflectionId != other.reflectionId) return false
        if (uploaded != other.uploaded) return false
        if (uploadedTime != other.uploadedTime) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same fields as equals with the 31-multiplier pattern, counting nulls as 0.
        // Since most of these fields are var, changing one changes the hash.
        var result = localPath?.hashCode() ?: 0
        result = 31 * result + (recordStartTime?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (recordStopTime?.hashCode() ?: 0)
        result = 31 * result + (isRecorded?.hashCode() ?: 0)
        result = 31 * result + (sha256?.hashCode() ?: 0)
        result = 31 * result + (durationSeconds?.hashCode() ?: 0)
        result = 31 * result + (versionRecorded?.hashCode() ?: 0)
        result = 31 * result + (encryptionKey?.hashCode() ?: 0)
        result = 31 * result + (isEncrypted?.hashCode() ?: 0)
        result = 31 * result + (reflectionId?.hashCode() ?: 0)
        result = 31 * result + (uploaded?.hashCode() ?: 0)
        result = 31 * result + (uploadedTime?.hashCode() ?: 0)
        return result
    }
}
