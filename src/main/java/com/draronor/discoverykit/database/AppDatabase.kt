/*
 * Defines the Room database behind the local store: it maps four entity classes to tables at
 * schema version 13, converts field types through Converters, and exposes four DAOs whose
 * implementations Room generates. The companion object is the access point; it passes
 * SingletonHolder a factory that builds the database file from a Context, so callers go through
 * the companion rather than constructing the class.
 */
package com.draronor.discoverykit.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.draronor.discoverykit.database.dao.ChronosMetadataDao
import com.draronor.discoverykit.database.dao.ReflectionDao
import com.draronor.discoverykit.database.dao.UserDao
import com.draronor.discoverykit.database.dao.VideoDao
import com.draronor.discoverykit.database.migrations.Migration10to11
import com.draronor.discoverykit.database.migrations.Migration11to12
import com.draronor.discoverykit.database.migrations.Migration12to13
import com.draronor.discoverykit.database.migrations.Migration1to3
import com.draronor.discoverykit.database.migrations.Migration3to4
import com.draronor.discoverykit.database.migrations.Migration4to5
import com.draronor.discoverykit.database.migrations.Migration5to6
import com.draronor.discoverykit.database.migrations.Migration6to7
import com.draronor.discoverykit.database.migrations.Migration7to8
import com.draronor.discoverykit.database.migrations.Migration8to9
import com.draronor.discoverykit.database.migrations.Migration9to10
import com.draronor.discoverykit.model.IrisChronosMetadata
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.SingletonHolder

/**
 * Raising this version needs a matching migration added below, because Room compares it with the
 * version stored on the device to choose which migrations to run.
 */
@Database(
    entities = [
        IrisUser::class,
        IrisReflection::class,
        IrisVideo::class,
        IrisChronosMetadata::class
    ],
    version = 13
)
@TypeConverters(Converters::class)
internal abstract class AppDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao
    abstract fun reflectionDao(): ReflectionDao
    abstract fun videoDao(): VideoDao
    abstract fun chronosMedatadaDao(): ChronosMetadataDao

    companion object : SingletonHolder<AppDatabase, Context>({
        /**
         * Uses the application context so the long-lived database does not hold on to an Activity.
         * Room chains the migrations by their start and end versions: a file at version 9 runs
         * 9to10, 10to11, 11to12 and 12to13. With no path and no destructive fallback, opening
         * fails.
         */
        Room.databaseBuilder(it.applicationContext,
            AppDatabase::class.java, "irisdb")
            .addMigrations(
                Migration1to3(),
                Migration3to4(),
                Migration4to5(),
                Migration5to6(),
                Migration6to7(),
                Migration7to8(),
                Migration8to9(),
                Migration9to10(),
                Migration10to11(),
                Migration11to12(),
                Migration12to13()
            ).build()
    })
}
