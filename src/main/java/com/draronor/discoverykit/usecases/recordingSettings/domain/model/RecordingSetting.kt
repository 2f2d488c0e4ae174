/*
 * Declares an empty sealed root type with no members or state of its own.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain.model

sealed class RecordingSetting
