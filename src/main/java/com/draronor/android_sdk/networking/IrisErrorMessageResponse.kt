package com.draronor.android_sdk.networking

/**
 * Error body `{"message": "atlas-..."}`; an unknown code reads as null.
 */
class IrisErrorMessageResponse(val message: IrisErrorMessage?)

/**
 * Error body `{"error": "atlas-..."}`.
 */
class IrisAgoraErrorMessageResponse(val error: IrisErrorMessage?)
