package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration3to4: Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The metadata column added by 1 to 3 references this table, which 1 to 3 did not create.
        // Later steps add the remaining columns.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS ChronosMetadata (id INTEGER PRIMARY KEY AUTOINCREMENT, stoppedBy TEXT, recordedDate TEXT)")
    }
}
