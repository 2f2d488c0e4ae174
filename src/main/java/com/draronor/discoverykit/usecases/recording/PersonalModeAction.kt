package com.draronor.discoverykit.usecases.recording

import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view.PersonalSettingsFragment
import com.draronor.discoverykit.utils.NavFragments

/**
 * Tap on the personal-mode banner: opens the personal/shared device settings.
 */
class PersonalModeAction(private val navFragments: NavFragments?) : () -> Unit {
    override fun invoke() {
        navFragments?.add(PersonalSettingsFragment())
    }
}
