package com.draronor.discoverykit.usecases.dashboard.presentation.domain.model

import android.content.Context
import com.draronor.discoverykit.R

enum class ReflectionDetailTitlesEnum {
    ReflectionId,
    Title,
    UploadDate,
    RecordedDate,
    OrganizationId,
    Version,
    Duration,
    Username,
    Size;

    /**
     * Resolves a localized label; the when covers all nine constants, so a new constant fails to
     * compile until it gets a branch.
     */
    fun titleWithContext(context: Context): String {
        return when (this) {
            ReflectionId -> context.getString(R.string.upload_detail_reflectionid)
            UploadDate -> context.getString(R.string.upload_detail_date_uploaded)
            Version -> context.getString(R.string.upload_detail_version)
            Duration -> context.getString(R.string.upload_detail_duration)
            RecordedDate -> context.getString(R.string.upload_detail_date_recorded)
            OrganizationId -> context.getString(R.string.upload_detail_organizationid)
            // Username reuses the create-user hint string rather than an upload_detail label.
            Username -> context.getString(R.string.create_user_username_hint)
            Size -> context.getString(R.string.upload_detail_size)
            Title -> context.getString(R.string.upload_detail_title)
        }
    }
}
