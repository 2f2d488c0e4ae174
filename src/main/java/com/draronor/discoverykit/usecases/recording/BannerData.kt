/*
 * Describes a recording-screen banner: its text, an optional action and whether it has a close
 * button.
 */
package com.draronor.discoverykit.usecases.recording

import android.content.Context
import com.draronor.discoverykit.R
import com.draronor.discoverykit.utils.NavFragments

sealed class BannerData(val text: String, val action: (() -> Unit)? = null, val closeButton: Boolean) {

    /**
     * The username is appended with no separator, and a null one appears as the text null.
     */
    class PersonalMode(context: Context, navFragments: NavFragments?, username: String?) : BannerData(context.getString(R.string.recording_banner_personal_mode) + username, PersonalModeAction(navFragments), false)

    class SignedIn(context: Context, username: String?) : BannerData(context.getString(R.string.recording_banner_user_authenticated) + " " + username, null, true)

}
