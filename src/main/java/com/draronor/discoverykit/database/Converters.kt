package com.draronor.discoverykit.database

/**
 * Type converters of AppDatabase. Every column of the four tables is an integer, real or text
 * value mapped by hand in the DAO implementations, so none is needed yet.
 */
class Converters
