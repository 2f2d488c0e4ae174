package com.draronor.discoverykit.usecases.systemCheck.domain.model

import java.io.File
import java.io.InputStream

/**
 * Copies the stream into the file at path (replacing it) and closes the stream.
 */
internal fun toFile(input: InputStream, path: String) {
    input.use { source -> File(path).outputStream().use { source.copyTo(it) } }
}
