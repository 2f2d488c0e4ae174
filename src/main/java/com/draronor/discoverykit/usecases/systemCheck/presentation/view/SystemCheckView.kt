package com.draronor.discoverykit.usecases.systemCheck.presentation.view

import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheck

interface SystemCheckView {
    fun setupList(checks: List<SystemCheck>)
    fun checksPassed(passed: Int, total: Int)
}
