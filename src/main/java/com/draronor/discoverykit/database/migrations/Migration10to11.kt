/*
 * Moves the IrisReflection table from version 10 to 11 by handing the DbMigrationsHelper the full
 * column list and the foreign keys the table should end up with.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.draronor.discoverykit.database.migrations.DbMigrationsHelper.alterTable
import com.draronor.discoverykit.database.migrations.DbMigrationsHelper.toExisting

class Migration10to11: Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {

        // Each column is marked toExisting, and the constraints make deleting a user or metadata
        // row set the reflection's reference to NULL rather than fail or cascade.
        alterTable(
            database, "IrisReflection",
            columns = mapOf(
                "localId INTEGER PRIMARY KEY AUTOINCREMENT".toExisting(),
                "title TEXT".toExisting(),
                "video INTEGER".toExisting(),
                "reflectionId INTEGER".toExisting(),
                "user INTEGER".toExisting(),
                "metadata INTEGER".toExisting(),
                "lessonCode TEXT".toExisting()
            ),
            tableConstraints = "FOREIGN KEY (user) REFERENCES IrisUser(idLocal) ON DELETE SET NULL ON UPDATE NO ACTION, " +
                    "FOREIGN KEY (metadata) REFERENCES ChronosMetadata(id) ON DELETE SET NULL ON UPDATE NO ACTION",
            null
        )
    }

}
