/*
 * Adds a nullable lessonCode to IrisReflection and a nullable lessonCodeRequired text column to
 * IrisUser; existing rows of both tables read NULL.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration8to9: Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE IrisReflection ADD COLUMN lessonCode TEXT")
        database.execSQL(
            "ALTER TABLE IrisUser ADD COLUMN lessonCodeRequired TEXT")
    }
}
