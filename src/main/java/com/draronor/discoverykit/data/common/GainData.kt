/*
 * Immutable gain settings with a noise suppressor flag.
 */
package com.draronor.discoverykit.data.common

data class GainData(val gain: Float,
                    val dropGainThreshold: Float,
                    val dropGainPerSample: Float,
                    val noiseSuppressor: Boolean) {

    companion object {
        /**
         * Each access builds a new all-zero instance with suppression off.
         */
        val zero: GainData
            get() = GainData(0F, 0F, 0F, false)
    }

}
