/*
 * Adds a nullable audioGain column to ChronosMetadata; FLOAT gives it real affinity and existing
 * rows read NULL.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration9to10: Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE ChronosMetadata ADD COLUMN audioGain FLOAT")
    }
}
