package com.draronor.android_sdk.data.login

class IrisLoginRequest(val username: String, val password: String?)
