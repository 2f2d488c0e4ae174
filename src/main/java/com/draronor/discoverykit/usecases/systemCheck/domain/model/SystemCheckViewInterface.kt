package com.draronor.discoverykit.usecases.systemCheck.domain.model

/**
 * The row that shows a check's state.
 */
interface SystemCheckViewInterface {
    fun checkUnknown()
    fun checkOk()
    fun checkError()
    fun onProgress(percentage: Int)
}
