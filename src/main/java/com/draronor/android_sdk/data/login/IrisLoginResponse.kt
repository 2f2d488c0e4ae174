package com.draronor.android_sdk.data.login

import com.draronor.discoverykit.data.login.IrisAuthorizationUser

class IrisLoginResponse(val login: Login) {
    class Login(
        val user: IrisUserInfo,
        val authorization: IrisAuthorizationUser,
        val settings: IrisLoginSettings
    )
}
