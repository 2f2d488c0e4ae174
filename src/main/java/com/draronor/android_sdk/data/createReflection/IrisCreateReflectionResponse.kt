package com.draronor.android_sdk.data.createReflection

import com.draronor.android_sdk.model.Reflection

class IrisCreateReflectionResponse(val reflection: Reflection)
