package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration4to5: Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing users get a null organization.
        database.execSQL(
            "ALTER TABLE IrisUser ADD COLUMN organizationId INTEGER")
    }
}
