/*
 * Names the states an upload can be in, including errors.
 */
package com.draronor.discoverykit.model

enum class UploadStatus {
    unknown, queued, inProgress, completed, error, removed, authenticating, decrypting, encrypting, generatingHash
}
