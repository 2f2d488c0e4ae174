/*
 * Adds a running recording count to ChronosMetadata; existing rows start at 0 and the column still
 * accepts NULL.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration11to12: Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE ChronosMetadata ADD COLUMN totalRecordingsThisAppSession INTEGER DEFAULT 0"
        )
    }
}
