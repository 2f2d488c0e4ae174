/*
 * Encrypts and decrypts video files on disk through AES-256 JNCryptor streams, using a
 * 32-character password stored on the IrisVideo. encryptVideo runs on the IO dispatcher and checks
 * the video's state. It fills in the hash, sets the status, then calls encrypt, which streams the
 * file into a sibling file and swaps that over the original path. decryptVideo runs decrypt in a
 * background task and leaves the encrypted file as it is. It hands back the path of a separate
 * decrypted copy. Both copy loops work in 32 KB chunks and report whole-number percentages.
 */
package com.draronor.discoverykit.utils

import android.util.Log
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.cryptonode.jncryptor.AES256JNCryptorInputStream
import org.cryptonode.jncryptor.AES256JNCryptorOutputStream
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class EncryptorManager {
    companion object {
        /**
         * Appended to the full path, so /v/a.mp4 is first written as /v/a.mp4.encrypted before it
         * replaces the original.
         */
        val encryptedFileExtension = ".encrypted"
        /**
         * decrypt writes its output to the path plus this suffix and returns that path, for
         * example /v/a.mp4.decrypted.
         */
        val decryptedFileExtension = ".decrypted"
    }

    /**
     * Returns the same IrisVideo, now holding the key needed to decrypt it; failures come back as
     * Result.err, not as thrown exceptions.
     */
    suspend fun encryptVideo(
        irisVideo: IrisVideo,
        progressCallback: ((progress: Int) -> Unit)? = null
    ): Result<IrisVideo, Error> {
        return withContext(Dispatchers.IO) {
            Log.d("IRIS", "Encrypting...")

            // These two guards turn away a second run over data that is already encrypted or still
            // being encrypted, which would otherwise encrypt the ciphertext again and replace the
            // stored key.
            if (irisVideo.isVideoEncrypted) return@withContext Result.err(Error("File is already encrypted"))

            if (irisVideo.uploadStatus == UploadStatus.encrypting) return@withContext Result.err(Error("Encrypting already"))

            IrisLogger.logInfo(irisVideo, "encryptVideo")

            // The hash is taken before encryption, so it describes the plaintext; a failure here
            // returns before the status changes.
            if (irisVideo.sha256.isNullOrEmpty()) {
                try {
                    irisVideo.sha256 = VideoUtils.calculateSHA256(irisVideo.file)
                } catch (e: RuntimeException) {
                    return@withContext Result.err(Error(e.localizedMessage))
                }
            }

            // Set before the long copy so that the encrypting check above rejects another call
            // while this one runs.
            irisVideo.uploadStatus = UploadStatus.encrypting

            return@withContext irisVideo.localPath?.let {
                // The key is stored on the video only after encrypt returns, so a failed run
                // leaves no key attached to a file that is still plaintext.
                val encryptionKey = ('a'..'z').randomString(32)

                try {
                    // Each chunk updates the video's stored encryption progress and then the
                    // optional caller callback, both on the IO thread.
                    encrypt(it, encryptionKey) { videoProgress ->
                        irisVideo.videoProgress.encryptionProgress = videoProgress
                        progressCallback?.invoke(videoProgress)
                    }

                    irisVideo.encryptionKey = encryptionKey

                    Log.d("IRIS", "Encrypted!!")

                    Result.ok(irisVideo)
                } catch (e: Exception) {
                    Log.d("IRIS", "Error Encrypting!!!")
                    // Called on each failure path after the status was set to encrypting.
                    irisVideo.resetStatus()
                    Result.err(Error("Error Encrypting!!!"))
                }
            } ?: run { irisVideo.resetStatus(); Result.err(Error("No local path")) }
        }
    }

    /**
     * Progress is posted to the main thread. The result callback runs from the background task, or
     * directly on the caller's thread when the file is not encrypted.
     */
    fun decryptVideo(
        irisVideo: IrisVideo,
        progressCallback: ((progress: Int) -> Unit)? = null,
        callback: (Result<String, Error>) -> Unit
    ) {
        Log.d("IRIS", "Decrypting...")

        if (!irisVideo.isVideoEncrypted) {
            callback(
                Result.err(
                    Error(
                        "File is not encrypted"
                    )
                )
            )
            return
        }

        IrisLogger.logInfo(irisVideo, "decryptVideo")

        doAsync {
            safeLet(irisVideo.localPath, irisVideo.encryptionKey) { localPath, encryptionKey ->
                val decryptedFile = try {
                    decrypt(
                        path = localPath,
                        password = encryptionKey
                    ) { progress ->
                        // Report decryption progress on the main thread.
                        uiThread { progressCallback?.invoke(progress) }
                    }
                } catch (e: Exception) {
                    // return@safeLet after reporting the error keeps the success callback below
                    // from also firing.
                    callback(Result.err(Error(e.localizedMessage)))
                    return@safeLet
                }
                callback(Result.ok(decryptedFile))
            } ?: callback(Result.err(Error("local path or encryption key is null")))
        }
    }

    /**
     * Streams into path plus .encrypted, then deletes the original and renames the encrypted file
     * to the original path, so callers keep the same path; on a failed read or write both streams
     * are closed, the exception is rethrown and the original stays in place.
     */
    @Throws(Exception::class)
    internal fun encrypt(path: String, password: String, progress: (progress: Int) -> Unit) {
        val rawFile = File(path)
        val filePath = path + encryptedFileExtension
        val encryptedFile = File(filePath)
        val inStream = FileInputStream(rawFile)
        val fileLength = rawFile.length()

        val outStream = try {
            FileOutputStream(encryptedFile)
        } catch (e: Exception) {
            inStream.close()
            throw e
        }
        val passwordChars = password.toCharArray()
        // Create an output stream and pipe through an encrypter on its way to the file.
        val encrypt = AES256JNCryptorOutputStream(outStream, passwordChars)

        // Set up a buffer to use when reading from in and writing to out.
        val buf = ByteArray(1024 * 32)

        // Read until no more bytes remain, writing as we go.
        var len = 0
        var encryptSize = 0L
        try {
            // read returns -1 at end of stream, so an empty file skips the loop and the division
            // below never sees a zero length.
            while (inStream.read(buf).also { len = it } > 0) {
                encrypt.write(buf, 0, len)
                encryptSize += len

                // Multiplying in Long before dividing keeps the fraction: after 32768 bytes of a
                // 100000-byte file, 3276800 / 100000 gives 32.
                progress(((encryptSize * 100) / fileLength).toInt())
            }
            // The cipher stream is closed before the original file is deleted.
            encrypt.close()
        } catch (e: Exception) {
            outStream.close()
            inStream.close()
            throw e
        }
        inStream.close()
        rawFile.delete()

        // Replace the original file with the encrypted one.
        encryptedFile.renameTo(rawFile)
    }

    /**
     * Leaves the encrypted file untouched and returns the new file's path; on failure the partial
     * decrypted file is deleted before rethrowing.
     */
    @Throws(Exception::class)
    internal fun decrypt(
        path: String,
        password: String,
        progress: (progress: Int) -> Unit
    ): String {
        val encryptedFile = File(path)
        val filePath = path + decryptedFileExtension
        val decryptedFile = File(filePath)

        val encryptedFileSize = encryptedFile.length()

        val inputStream = FileInputStream(encryptedFile)
        val outputStream = FileOutputStream(decryptedFile)
        val passwordChars = password.toCharArray()
        // Pipe the encrypted file through a decrypter as it is read.
        val decrypt = AES256JNCryptorInputStream(inputStream, passwordChars)

        // Set up a buffer to use when reading from in and writing to out.
        val buf = ByteArray(1024 * 32)

        // Read until no more bytes remain, writing as we go.
        var len = 0
        var decryptedSize = 0L
        try {
            while (decrypt.read(buf).also { len = it } > 0) {
                outputStream.write(buf, 0, len)

                decryptedSize += len

                // Plaintext bytes are divided by the encrypted file's length, so the percentage is
                // measured against the ciphertext size.
                progress(((decryptedSize * 100) / encryptedFileSize).toInt())
            }
        } catch (e: Exception) {
            outputStream.close()
            inputStream.close()
            decryptedFile.delete()
            throw e
        }

        outputStream.close()
        decrypt.close()

        return filePath
    }
}
