package com.draronor.android_sdk

import backendstub.AtlasBackend
import s3stub.S3StandIn
import java.nio.file.Paths

/**
 * The backend and S3 stand-ins, started once for the tests, on 127.0.0.1; the default region
 * (Europe) and staging point at the backend, which hands out the S3 stand-in as upload endpoint.
 */
object TestBackend {
    private fun s3(port: Int) = S3StandIn(port, Paths.get("target/s3"), Paths.get("stubs/s3/s3-stand-in.p12"))

    var s3: S3StandIn = s3(0)
        private set

    val backend: AtlasBackend by lazy {
        AtlasBackend(0, Paths.get("stubs/backend/users.json"), Paths.get("target/s3"), s3.endpoint()).also {
            System.setProperty("iris.region.europe.url", it.url())
            System.setProperty("iris.stg.url", it.url())
        }
    }

    fun start() = backend

    /** S3 is down while [block] runs, then back on the same port. */
    fun <T> withoutS3(block: () -> T): T {
        val port = s3.endpoint().substringAfter(':').toInt()
        s3.stop()
        return try { block() } finally { s3 = s3(port) }
    }
}
