/*
 * Lists the server error codes the SDK recognises, each constant keeping its wire string as value.
 * Gson matches the @SerializedName strings in a JSON error body to a constant, and ResponseHandler
 * wraps the result in an IrisError whose message is that same string.
 */
package com.draronor.android_sdk.networking

import com.google.gson.annotations.SerializedName

/**
 * When Gson reads a code string that matches no constant, it yields null rather than failing, and
 * ResponseHandler treats that null as "try the other payload shape".
 */
enum class IrisErrorMessage(val value: String) {
    @SerializedName("atlas-invalid_login")
    INVALID_LOGIN("atlas-invalid_login"),

    @SerializedName("atlas-invalid_session")
    INVALID_SESSION("atlas-invalid_session"),

    @SerializedName("atlas-not_found")
    NOT_FOUND("atlas-not_found"),

    @SerializedName("atlas-account_deactivated")
    ACCOUNT_DEACTIVATED("atlas-account_deactivated"),

    @SerializedName("atlas-bad_foreign_key_points_to_deleted_resource")
    DELETED_RESOURCE("atlas-bad_foreign_key_points_to_deleted_resource"),

    @SerializedName("atlas-too_many_login_attempts")
    MANY_LOGIN_ATTEMPTS("atlas-too_many_login_attempts"),

    @SerializedName("atlas-upload_rejected_due_to_expired_app_version")
    EXPIRED_VERSION("atlas-upload_rejected_due_to_expired_app_version"),

    @SerializedName("atlas-forbidden_for_basic_accounts")
    BASIC_ACCOUNT("atlas-forbidden_for_basic_accounts"),

    @SerializedName("atlas-forbidden-for-temporary-authorisation")
    NOT_APPROVED("atlas-forbidden-for-temporary-authorisation"),

    @SerializedName("atlas-uploaded_file_invalid")
    FILE_INVALID("atlas-uploaded_file_invalid"),

    @SerializedName("atlas-mobile_access_disabled")
    MOBILE_ACCESS_DISABLED("atlas-mobile_access_disabled"),

    @SerializedName("atlas-maintenance_mode")
    MAINTENANCE("atlas-maintenance_mode"),

    @SerializedName("atlas-forbidden_for_student_accounts")
    STUDENT_FORBIDDEN("atlas-forbidden_for_student_accounts"),

    INTERNAL(""),

    /**
     * Unlike the others, this code has no atlas- prefix, so it must match the server string
     * exactly.
     */
    @SerializedName("lti_only_login")
    LTI_ONLY("lti_only_login"),

    @SerializedName("atlas-cannot_update_a_reflection_you_dont_own")
    CANNOT_UPDATE_REFLECTION_DONT_OWN("atlas-cannot_update_a_reflection_you_dont_own"),

    @SerializedName("atlas-missing_lesson_code")
    MISSING_LESSON_CODE("atlas-missing_lesson_code"),
}
