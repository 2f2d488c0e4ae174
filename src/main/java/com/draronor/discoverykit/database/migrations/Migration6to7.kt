/*
 * Adds camera and videoQuality to ChronosMetadata as nullable text, one statement each because
 * SQLite adds one column per ALTER TABLE.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration6to7: Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE ChronosMetadata ADD COLUMN camera TEXT")
        database.execSQL(
            "ALTER TABLE ChronosMetadata ADD COLUMN videoQuality TEXT")
    }
}
