/*
 * Keeps video records and their files in step: it creates and updates rows through the video and
 * reflection DAOs, deletes files and rows, and exports a video to the device gallery. Loaded
 * videos get their reflection attached through IrisReflectionDataManager, and updates write that
 * attached reflection back as well. Export runs inside an RxJava Observable. It passes on values
 * from the decryption callback, copies the playable file into MediaStore and then completes, or it
 * errors when the file is missing.
 */
package com.draronor.discoverykit.data

import android.content.Context
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.common.getOrElse
import com.draronor.discoverykit.database.AppDatabase
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.EncryptorManager
import com.draronor.discoverykit.utils.randomString
import io.reactivex.Observable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class IrisVideoDataManager(val context: Context) {
    private val videoDao = AppDatabase.getInstance(context).videoDao()
    private val reflectionDao = AppDatabase.getInstance(context).reflectionDao()
    private val reflectionDataManager = IrisReflectionDataManager(context)


    /**
     * Inserts a row whose fields are all null or false, then reloads it by the returned row id so
     * the caller gets the generated id. The id is narrowed to Int, and the !! throws if the row
     * cannot be reloaded.
     */
    suspend fun new(): IrisVideo {
        val emptyVideo = IrisVideo(null, null, null, null, false, null, null, null, null, null, null, null, null)
        val videoId = videoDao.insertAll(emptyVideo)
        return videoDao.loadVideoById(videoId.toInt())!!
    }

    /**
     * The reflectionId link is set before the update so that the stored row points at the
     * reflection. The reflection written back is video.reflection, not the argument.
     */
    suspend fun updateVideoWithReflection(video: IrisVideo, reflection: IrisReflection) {
        video.reflectionId = reflection.id
        videoDao.updateVideos(video)
        video.reflection?.let { reflectionDao.updateReflections(it) }
    }

    suspend fun updateVideo(video: IrisVideo) {
        videoDao.updateVideos(video)
        video.reflection?.let { reflectionDao.updateReflections(it) }
    }

    /**
     * The encrypted and decrypted sibling files (localPath plus each extension) are removed first.
     * The result reports only whether the plain file was deleted. Any exception, such as File
     * rejecting a null localPath, gives false.
     */
    fun deleteVideoOnlyFromDisk(video: IrisVideo): Boolean {
        return try {
                val videoPath = video.localPath
                val file = File(videoPath)

                val encryptedFilePath = videoPath + EncryptorManager.encryptedFileExtension
                val encryptedFile = File(encryptedFilePath)

                val decryptedFilePath = videoPath + EncryptorManager.decryptedFileExtension
                val decryptedFile = File(decryptedFilePath)
                if(encryptedFile.exists()) encryptedFile.delete()
                if(decryptedFile.exists()) decryptedFile.delete()

                IrisLogger.logInfo(video.reflection,"deleteVideoOnlyFromDisk")
                file.delete()
            } catch (e: Exception) {
                 false
            }
    }

    /**
     * Clears the video's encryption key and saves the record; the file on disk is kept.
     */
    suspend fun removeEncrtyptionKey(video: IrisVideo) {
        video.encryptionKey = null
        updateVideo(video)
    }

    /**
     * This function deletes video from disk AND from database.
     * please note that it can come with a cost of missing data
     */
    suspend fun deleteVideo(video: IrisVideo): Boolean {
        // The disk result is ignored; success depends only on the DAO reporting at least one
        // deleted row.
        deleteVideoOnlyFromDisk(video)
        return videoDao.delete(video) > 0
    }

    suspend fun videoById(videoId: Int): IrisVideo? {
        val video = videoDao.loadVideoById(videoId)
        // The reflection is looked up only when the row exists, so a missing id just returns null.
        val reflection = video?.let { reflectionDataManager.reflectionFromVideo(it) }
        video?.reflection = reflection
        return video
    }

    suspend fun videoByUserId(user: Int) = videoDao.loadVideosByUserId(user)

    suspend fun videos(): List<IrisVideo> {
        return videoDao.videos(10)
    }

    fun saveVideoToGallery(irisVideo: IrisVideo): Observable<Int> {
        return Observable.create { emitter ->
            val encryptionManager = EncryptorManager()
            // An encrypted video is decrypted first, with progress going out through onNext; on a
            // decryption failure the stored localPath is used instead.
            val export: (Result<String, Error>) -> Unit = {

                    val decryptedVideo = it.getOrElse { irisVideo.localPath.orEmpty() }

                    val videoFile = File(decryptedVideo)
                    if (videoFile.exists()) {
                        // On Q and newer the file is written through a MediaStore insert instead
                        // of a direct file path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val contentResolver = context.contentResolver
                            val collection = MediaStore.Video.Media.getContentUri(
                                MediaStore.VOLUME_EXTERNAL_PRIMARY
                            )

                            // For id 12 this gives a name like "12_" plus the four characters from
                            // randomString, then ".mp4".
                            val videoName =
                                "${irisVideo.id}_${(('a'..'z').randomString(4))}.mp4"
                            val newVideoDetails = ContentValues().apply {
                                put(MediaStore.Video.Media.DISPLAY_NAME, videoName)
                                put(MediaStore.Video.Media.IS_PENDING, 1)
                            }

                            val contentUri = contentResolver.insert(collection, newVideoDetails)

                            // When the insert returns null nothing is copied, but the Observable
                            // still completes.
                            if (contentUri != null) {
                                copyFileData(contentUri, videoFile)

                                newVideoDetails.clear()
                                newVideoDetails.put(MediaStore.Video.Media.IS_PENDING, 0)

                                contentResolver.update(contentUri, newVideoDetails, null, null)
                            }
                        } else {
                            // Before Q the file is copied into the app's external DCIM folder
                            // under the video id, replacing any earlier export. It is then
                            // registered through the DATA column.
                            val externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
                            val destinationFile = File("${externalDir?.absolutePath}/${irisVideo.id}.mp4")

                            videoFile.copyRecursively(destinationFile, overwrite = true)

                            val values = ContentValues().apply {
                                put(MediaStore.Video.Media.DATA, destinationFile.absolutePath)
                                put(MediaStore.Video.Media.MIME_TYPE, "video/*")
                            }

                            context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                        }
                        //delete original decrypted file
                        if (irisVideo.isVideoEncrypted && decryptedVideo != irisVideo.localPath.orEmpty()) videoFile.delete()
                        // The decrypted temporary copy is deleted only when its path differs from
                        // localPath, so the fallback path never removes the stored video.
                        emitter.onComplete()
                    } else {
                        emitter.onError(IOException("Video file not found: $decryptedVideo"))
                    }
                }
            // Encrypted videos go through decryptVideo, which forwards progress to onNext and
            // passes its result to export. Unencrypted videos call export directly with localPath.
            if (irisVideo.isVideoEncrypted) encryptionManager.decryptVideo(irisVideo, { emitter.onNext(it) }, export)
            else export(Result.ok(irisVideo.localPath.orEmpty()))
        }
    }

    /**
     * Streams the file into the content uri opened in "w" mode. The !! throws if the resolver
     * returns no descriptor. FileUtils.copy requires API Q, and the only caller here is on the Q
     * branch.
     */
    fun copyFileData(destinationContentUri: Uri, fileToExport: File) {
        context.contentResolver.openFileDescriptor(destinationContentUri, "w").use { pfd ->
            FileInputStream(fileToExport).use { source ->
                FileOutputStream(pfd!!.fileDescriptor).use { dest ->
                    FileUtils.copy(source, dest)
                }
            }
        }
    }

    @Throws(IOException::class)
    fun copyUri(destinationUri: Uri, originUri: Uri) {
        // If either stream is null, nothing is copied and no error is raised. Data moves through
        // an 8 KiB buffer.
        context.contentResolver.openInputStream(originUri).use { source ->
            context.contentResolver.openOutputStream(destinationUri, "w").use { dest ->
                if (dest != null && source != null) {
                    source.copyTo(dest, bufferSize = 8 * 1024)
                }
                source?.close()
                dest?.close()
            }
        }
    }
}
