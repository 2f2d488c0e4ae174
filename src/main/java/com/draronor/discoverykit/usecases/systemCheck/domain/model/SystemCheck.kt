/*
 * Shared state for the fixed set of checks: each run() sets checkStatus, and reset() returns to
 * Unknown before a rerun.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.content.Context

import io.reactivex.Completable

sealed class SystemCheck {
    abstract var view: SystemCheckViewInterface?
    abstract fun run(): Completable
    abstract val title: String
    abstract val context: Context
    var checkStatus: SystemCheckStatus = SystemCheckStatus.Unknown

    fun reset() {
        checkStatus = SystemCheckStatus.Unknown
        view?.checkUnknown()
    }
}
