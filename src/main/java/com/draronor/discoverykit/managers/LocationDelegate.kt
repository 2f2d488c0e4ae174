package com.draronor.discoverykit.managers

import com.draronor.android_sdk.data.region.IrisRegion

interface LocationDelegate {
    fun regionReceived(irisRegion: IrisRegion)
}
