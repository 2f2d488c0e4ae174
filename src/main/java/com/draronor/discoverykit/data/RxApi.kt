/*
 * Wraps two asynchronous Retrofit calls, made through AtlasAPIBuilder, in RxJava Observables: a
 * login with a username and password, and a fetch of reflection info. Each Observable sends its
 * request only when subscribed, because Observable.create runs its lambda once per subscriber. The
 * callback turns a response body into onNext, and a missing body or a network failure into
 * onError. Both requests send the mobileApiKey field.
 */
package com.draronor.discoverykit.data

import android.content.Context
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.IrisLoginResponse
import com.draronor.android_sdk.data.reflectionInfo.IrisReflectionInfo
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RxApi(val context: Context) {



    /**
     * username!! is evaluated when authenticate is called, not on subscribe, so a null username
     * throws before any Observable exists.
     */
    fun authenticate(user: IrisUser): Observable<IrisLoginResponse> {

        val request = IrisLoginRequest(
                username = user.username!!,
                password = user.password
        )

        return Observable.create { o ->

            AtlasAPIBuilder.getInstance(context).api().login(mobileApiKey, request).enqueue(object : Callback<IrisLoginResponse> {
                override fun onFailure(call: Call<IrisLoginResponse>, t: Throwable) {
                    // Only the failure's localized message is carried, wrapped in a
                    // java.lang.Error.
                    o.onError(Error(t.localizedMessage))
                }

                override fun onResponse(call: Call<IrisLoginResponse>, response: Response<IrisLoginResponse>) {
                    val responseBody = response.body()
                    // Retrofit gives a null body for non-2xx replies, so a 401 also ends up here
                    // with this message.
                    if (responseBody == null) {
                        o.onError(Error("Error authorizing upload"))
                    } else {
                        o.onNext(responseBody)
                    }
                }
            })
        }
    }


    fun reflectionInfo(reflection: IrisReflection): Observable<IrisReflectionInfo> {
        // A null reflectionId throws inside this lambda, which RxJava routes to onError. A missing
        // user or key sends an empty authorization string.
        return Observable.create { o ->
            AtlasAPIBuilder.getInstance(context).api().reflectionInfo(reflection.reflectionId!!.toString(), mobileApiKey, reflection.user?.authorizationKey ?: "").enqueue(object : Callback<IrisReflectionInfo> {
                override fun onFailure(call: Call<IrisReflectionInfo>, t: Throwable) {
                    o.onError(Error(t.localizedMessage))
                }

                override fun onResponse(call: Call<IrisReflectionInfo>, response: Response<IrisReflectionInfo>) {
                    val responseBody = response.body()
                    if (responseBody == null) {
                        o.onError(Error("Error authorizing upload"))
                    } else {
                        o.onNext(responseBody)
                    }
                }
            })
        }
    }

    /**
     * This property initializer runs at construction, so it is set before either method can use
     * it.
     */
    private val mobileApiKey = "MOBILE_API_KEY_PLACEHOLDER"
}
