package com.draronor.android_sdk.data.region

/**
 * A backend region. url is the base address of its API; the system property named by urlProperty,
 * when set, replaces the built-in host (runs and tests point it at a local server).
 */
sealed class IrisRegion(private val urlProperty: String, private val defaultUrl: String) {
    val url: String
        get() = System.getProperty(urlProperty) ?: defaultUrl
}

class IrisRegionEurope : IrisRegion("iris.region.europe.url", "https://eu.atlas.draronor.invalid")

class IrisRegionUSA : IrisRegion("iris.region.usa.url", "https://us.atlas.draronor.invalid")

class IrisRegionAustralia : IrisRegion("iris.region.australia.url", "https://au.atlas.draronor.invalid")

class IrisRegionChina : IrisRegion("iris.region.china.url", "https://cn.atlas.draronor.invalid")
