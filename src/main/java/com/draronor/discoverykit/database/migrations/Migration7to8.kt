/*
 * Adds bluetoothMic and resolution to ChronosMetadata as nullable text columns; each needs its own
 * ALTER TABLE, and existing rows read NULL.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration7to8: Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE ChronosMetadata ADD COLUMN bluetoothMic TEXT")
        database.execSQL(
            "ALTER TABLE ChronosMetadata ADD COLUMN resolution TEXT")
    }
}
