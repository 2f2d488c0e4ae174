package com.draronor.discoverykit.usecases.SelectUserDialog.presentation.presenter

import android.content.Context
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.SelectUserDialog.domain.SelectUserDialogInteractorImpl
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectUserDialogPresenter(val context: Context, val interactor: SelectUserDialogInteractorImpl) {

    sealed class SideEffect {
        class Alert(val text: String) : SideEffect()
    }

    /** Row to remove once its user is deleted. */
    val deleteItemIndex: PublishSubject<Int> = PublishSubject.create()
    /** Row to draw again when a delete didn't happen (the swipe left it moved). */
    val reloadItem: PublishSubject<Int> = PublishSubject.create()
    val sideEffect: PublishSubject<SideEffect> = PublishSubject.create()

    fun allUsers() = interactor.users()

    fun deleteUser(position: Int, user: IrisUser) {
        GlobalScope.launch {
            val deleted = try {
                interactor.deleteUser(user)
            } catch (e: Exception) {
                sideEffect.onNext(SideEffect.Alert(e.localizedMessage ?: e.toString()))
                false
            }
            withContext(Dispatchers.Main) {
                if (deleted) deleteItemIndex.onNext(position) else reloadItem.onNext(position)
            }
        }
    }
}
