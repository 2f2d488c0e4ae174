/*
 * Adds anonymisedRequired to IrisUser; SQLite demands the DEFAULT for a NOT NULL added column,
 * filling existing users with 0.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration12to13: Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE IrisUser ADD COLUMN anonymisedRequired INTEGER NOT NULL DEFAULT 0"
        )
    }

}
