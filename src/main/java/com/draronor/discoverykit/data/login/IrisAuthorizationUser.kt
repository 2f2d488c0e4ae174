package com.draronor.discoverykit.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * IrisUploader access authorization
 * <p>
 * Class representing the authorization to access IRIS Database, mediaServer and hence the JSON DTO to update authorization
 */
class IrisAuthorizationUser internal constructor(
    @field:SerializedName("key") @field:Expose val authorizationKey: String
)
