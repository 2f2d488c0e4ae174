/*
 * Holds the login screen's state as Rx subjects that the fragment subscribes to, and performs the
 * login itself. login checks the username against a character pattern and, if it passes, switches
 * progress on and calls LoginManager.login2 in a GlobalScope coroutine. Both the rejected and the
 * finished path switch progress off and emit a Notification on result. Region names come from
 * IrisRegionManager, first as the current value and then through an observer registered in
 * onViewCreated and removed in onCleared.
 */
package com.draronor.discoverykit.usecases.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Observer
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.regionSettings.domain.model.getName
import io.reactivex.Notification
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.regex.Pattern

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val loginManager = LoginManager(application)
    /**
     * The +-@ inside the class is a range from '+' to '@', so digits, comma, slash, colon,
     * semicolon, '<', '=', '>' and '?' are accepted as well; for example "a:b" matches, while "a
     * b" and the empty string do not.
     */
    private val patternUsername = Pattern.compile("^[A-Za-z0-9._%+-@.\']+\$")
    /**
     * Only subscribers present at emission receive a result; nothing is replayed to a later
     * subscriber.
     */
    var result: PublishSubject<Notification<IrisUser>> = PublishSubject.create()
    /**
     * These BehaviorSubjects keep their latest value and hand it to each new subscriber.
     */
    var usernameTxtDisabled: BehaviorSubject<Boolean> = BehaviorSubject.create()
    var usernameText: BehaviorSubject<String> = BehaviorSubject.create()
    var regionName: BehaviorSubject<String> = BehaviorSubject.create()
    var showProgressBar: PublishSubject<Boolean> = PublishSubject.create()
    private val regionObserver = Observer<IrisRegion> { regionName.onNext(it.getName()) }

    /**
     * The only error raised by the model itself; failures from LoginManager pass through as their
     * own Throwable.
     */
    sealed class LoginException(message: String) : Exception(message) {
        object InvalidCharactersUsername :
            LoginException("Characters invalid in username")
    }

    fun onViewCreated(user: IrisUser?) {
        // A given user locks the username field, and its username, when non-null, prefills it.
        usernameTxtDisabled.onNext(user != null)
        user?.username?.let { usernameText.onNext(it) }

        regionName.onNext(IrisRegionManager.getInstance(getApplication()).currentRegion.getName())
        // Every later region change is pushed on, not just the first value. The one observer is
        // added once however often the view is created, and removed when the model is cleared.
        IrisRegionManager.getInstance(getApplication()).liveCurrentRegion.observeForever(regionObserver)
    }

    override fun onCleared() {
        IrisRegionManager.getInstance(getApplication()).liveCurrentRegion.removeObserver(regionObserver)
    }

    fun login(username: String, password: String) {
        if (!patternUsername.matcher(username).matches()) {
            // Rejected input emits on the caller's thread and never turns progress on; sending
            // false still resets the view.
            showProgressBar.onNext(false)
            result.onNext(Notification.createOnError(LoginException.InvalidCharactersUsername))
            return
        }
        showProgressBar.onNext(true)
        // Runs off the caller's thread, so the emissions in performLogin reach subscribers on that
        // coroutine's thread.
        GlobalScope.launch {
            performLogin(username, password)
        }
    }

    private suspend fun performLogin(username: String, password: String) {
        when (val result = loginManager.login2(username, password, false)) {
            is Result.Ok -> {
                // In both branches progress is switched off before the result is sent.
                showProgressBar.onNext(false)
                this@LoginViewModel.result.onNext(Notification.createOnNext(result.value))
            }
            is Result.Err -> {
                showProgressBar.onNext(false)
                this@LoginViewModel.result.onNext(Notification.createOnError(result.error))
            }
        }
    }
}
