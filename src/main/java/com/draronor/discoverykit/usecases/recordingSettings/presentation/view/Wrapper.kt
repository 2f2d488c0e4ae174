package com.draronor.discoverykit.usecases.recordingSettings.presentation.view

/**
 * Carries a value that may be null through streams that take no nulls.
 */
class Wrapper<T>(val value: T?)
