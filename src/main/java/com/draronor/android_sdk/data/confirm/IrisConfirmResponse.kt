package com.draronor.android_sdk.data.confirm

/**
 * Answer to an upload confirmation; the app only needs it to arrive.
 */
class IrisConfirmResponse
