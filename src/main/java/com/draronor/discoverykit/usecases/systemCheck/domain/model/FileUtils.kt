package com.draronor.discoverykit.usecases.systemCheck.domain.model

import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Copies the stream into the file at path, replacing it, and closes the stream.
 */
@Throws(IOException::class)
fun toFile(inputStream: InputStream, path: String) {
    inputStream.use { input -> File(path).outputStream().use { input.copyTo(it) } }
}
