/*
 * Defines a closed set of eight actions, each holding a display title and an optional drawable, so
 * callers can branch over them with an exhaustive when.
 */
package com.draronor.discoverykit.usecases.cameraSettings.domain.model

import android.graphics.drawable.Drawable

/**
 * Subclasses are plain classes, not data classes, so two instances with equal tittle and icon
 * still compare unequal.
 */
sealed class Action {
    abstract val tittle: String
    /**
     * Nullable, so an action may have no image and consumers must handle null.
     */
    abstract val icon: Drawable?

    class Region(override val tittle: String, override val icon: Drawable?): Action()
    class PersonalSharedDevice(override val tittle: String, override val icon: Drawable?): Action()
    class RemoteSupport(override val tittle: String, override val icon: Drawable?): Action()
    class SystemCheck(override val tittle: String, override val icon: Drawable?): Action()
    class MobileNetwork(override val tittle: String, override val icon: Drawable?): Action()
    class ConnectionSettings(override val tittle: String, override val icon: Drawable?): Action()
    class ManualUpload(override val tittle: String, override val icon: Drawable?): Action()
    class About(override val tittle: String, override val icon: Drawable?): Action()
}
