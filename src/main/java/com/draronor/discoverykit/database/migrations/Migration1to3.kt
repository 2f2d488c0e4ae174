/*
 * Jumps straight from version 1 to 3, adding a nullable reference to ChronosMetadata that stays
 * NULL on existing reflections.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration1to3: Migration(1, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE IrisReflection ADD COLUMN metadata INTEGER REFERENCES ChronosMetadata(id)")
    }
}
