/*
 * Maps each IrisErrorMessage from the networking SDK to a localized message, and wraps that
 * message in an Error for code that needs a Throwable.
 */
package com.draronor.discoverykit.data

import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication

val IrisErrorMessage.errorText: String
    get() {
        // The when has no else branch, so it must cover every IrisErrorMessage value; adding a
        // value to that type stops this from compiling until a branch is added.
        return when(this) {
            IrisErrorMessage.MOBILE_ACCESS_DISABLED -> DraroNorApplication.appContext.getString(R.string.iris_error_access_disabled)
            IrisErrorMessage.BASIC_ACCOUNT -> DraroNorApplication.appContext.getString(R.string.iris_error_basic_account)
            IrisErrorMessage.ACCOUNT_DEACTIVATED -> DraroNorApplication.appContext.getString(R.string.iris_error_account_deactivated)
            IrisErrorMessage.MANY_LOGIN_ATTEMPTS -> DraroNorApplication.appContext.getString(R.string.iris_error_many_login_attempts)
            IrisErrorMessage.INVALID_LOGIN -> DraroNorApplication.appContext.getString(R.string.iris_error_invalid_login)
            IrisErrorMessage.DELETED_RESOURCE -> DraroNorApplication.appContext.getString(R.string.iris_error_deleted_resource)
            IrisErrorMessage.EXPIRED_VERSION -> DraroNorApplication.appContext.getString(R.string.iris_error_expired_version)
            IrisErrorMessage.FILE_INVALID -> DraroNorApplication.appContext.getString(R.string.iris_error_file_invalid)
            IrisErrorMessage.NOT_APPROVED -> DraroNorApplication.appContext.getString(R.string.iris_error_not_approved)
            // INVALID_SESSION reuses the invalid-login string, so a session error and a bad login
            // show the same text.
            IrisErrorMessage.INVALID_SESSION -> DraroNorApplication.appContext.getString(R.string.iris_error_invalid_login)
            IrisErrorMessage.NOT_FOUND -> DraroNorApplication.appContext.getString(R.string.iris_error_not_found)
            IrisErrorMessage.MAINTENANCE -> DraroNorApplication.appContext.getString(R.string.iris_error_maintenance)
            IrisErrorMessage.STUDENT_FORBIDDEN -> DraroNorApplication.appContext.getString(R.string.iris_error_student_account_forbidden)
            IrisErrorMessage.INTERNAL -> DraroNorApplication.appContext.getString(R.string.iris_error_internal)
            IrisErrorMessage.LTI_ONLY -> DraroNorApplication.appContext.getString(R.string.iris_error_lti_only)
            IrisErrorMessage.CANNOT_UPDATE_REFLECTION_DONT_OWN -> DraroNorApplication.appContext.getString(R.string.iris_error_you_dont_own_reflection)
            IrisErrorMessage.MISSING_LESSON_CODE -> DraroNorApplication.appContext.getString(R.string.iris_error_missing_lesson_code)
        }
    }

/**
 * Each read builds a new Error whose message is errorText, e.g. INVALID_LOGIN gives an Error
 * carrying the iris_error_invalid_login string.
 */
val IrisErrorMessage.error: Error
    get() = Error(this.errorText)
