package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration5to6: Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // One column per ALTER statement. Existing users hold null, which IrisUser reads as the
        // default quality.
        database.execSQL(
            "ALTER TABLE IrisUser ADD COLUMN maxVideoQuality TEXT")
        database.execSQL(
            "ALTER TABLE IrisUser ADD COLUMN videoQuality TEXT")
    }
}
