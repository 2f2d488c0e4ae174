package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.UploadStatusListener

/**
 * What IrisUploader tells its listener: the upload status listener under the uploader's name.
 */
typealias IrisUploaderListener = UploadStatusListener
