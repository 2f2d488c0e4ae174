/*
 * Caches user avatars as files in the app's external DCIM directory and reads them back as
 * bitmaps. saveFile starts a download through downloadFile. downloadFile builds a Retrofit client
 * for the URL's host and streams the response body into the file. imageFromUser rebuilds the same
 * path from the user id and decodes it on an IO thread. Both sides depend on the shared prefix and
 * suffix naming.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.widget.ImageView

import com.draronor.discoverykit.model.IrisUser

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.net.URL

import okhttp3.OkHttpClient

import okio.Okio

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class AvatarsManager() {

    companion object {
        /**
         * Paths take the form prefix + id + suffix, so userId 42 maps to "avatar_42.jpg".
         */
        private const val prefixAvatar = "avatar_"
        private const val suffixAvatar = ".jpg"
    }

    /**
     * Nothing happens when userId is null. The subscription is not kept: success is ignored and
     * errors are only printed. A malformed url throws from URL() right here on the calling thread.
     */
    fun saveFile(userId: Int?, url: String, context: Context) {

        userId?.let {
            this.downloadFile(url, it.toString(), context).subscribe({
            }, { error ->
                print("Error ${error.localizedMessage}")
            })
        }
    }

    fun imageFromUser(user: IrisUser, context: Context) : Observable<Bitmap> {
        // The leading "/" is needed because the name is appended directly to the directory's
        // absolutePath.
        return Observable.just("/" + prefixAvatar + user.userId + suffixAvatar)
            .map { File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.absolutePath + it) }
            .flatMap { avatarFile ->
                Observable.create<Bitmap> {
                    // A missing file ends the stream with an error rather than completing empty,
                    // so subscribers must handle onError.
                    if (avatarFile.exists()) {
                        it.onNext(BitmapFactory.decodeFile(avatarFile.absolutePath))
                        it.onComplete()
                    } else {
                        it.onError(Error("No image"))
                    }
                }
            }
            .subscribeOn(Schedulers.io())
    }

    private fun downloadFile(url: String, id: String, context: Context): Observable<File> {

        val composedURL = URL(url)

        // A new OkHttp client and Retrofit instance are built on every download.
        val retrofit = Retrofit.Builder()
            .baseUrl("${composedURL.protocol}://${composedURL.authority}")
            .client(OkHttpClient.Builder().build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        val retrofitAvatarsApi = retrofit.create(RetrofitAvatarsApi::class.java)

        return retrofitAvatarsApi.downloadFile(composedURL.file)
            .flatMap { response ->
                Observable.create<File> {
                    try {
                        val destFileAvatar = File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.absolutePath + "/" + prefixAvatar + id + suffixAvatar)

                        // Deleting first means the new bytes fully replace an older avatar.
                        if (destFileAvatar.exists()) {
                            destFileAvatar.delete()
                        }

                        // Both `use` blocks close the body and the file sink even if writing
                        // fails. Only IOException is routed to onError.
                        response.body()!!.use { body ->
                            Okio.buffer(Okio.sink(destFileAvatar)).use { sink -> sink.writeAll(body.source()) }
                        }

                        it.onNext(destFileAvatar)
                        it.onComplete()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        it.onError(e)
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadAvatar(imgView: ImageView, uniqueID: String) {
    }
}
