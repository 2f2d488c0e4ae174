package com.draronor.android_sdk

import backendstub.AtlasBackend
import java.nio.file.Paths

/**
 * The backend stand-in, started once for the tests, on 127.0.0.1; the default region (Europe) and
 * staging point at it.
 */
object TestBackend {
    val backend: AtlasBackend by lazy {
        AtlasBackend(0, Paths.get("stubs/backend/users.json"), Paths.get("target/s3"), "127.0.0.1:9443").also {
            System.setProperty("iris.region.europe.url", it.url())
            System.setProperty("iris.stg.url", it.url())
        }
    }

    fun start() = backend
}
