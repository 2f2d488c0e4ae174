package com.draronor.discoverykit.database.migrations

import androidx.sqlite.db.SupportSQLiteDatabase

object DbMigrationsHelper {

    /**
     * Rebuilds a table for changes ALTER TABLE cannot make (constraints, column types): creates
     * the new table from the column definitions and table constraints, copies the rows, drops the
     * old table and renames the new one in its place.
     *
     * columns maps each new column definition to the SQL that fills it from the old table (the
     * old column name, see toExisting), or to null for a column left at its default. indices are
     * CREATE INDEX statements run afterwards, since dropping the old table drops its indices.
     */
    fun alterTable(
        database: SupportSQLiteDatabase,
        tableName: String,
        columns: Map<String, String?>,
        tableConstraints: String?,
        indices: List<String>?
    ) {
        val newTableName = "${tableName}_new"
        val definitions = (columns.keys + listOfNotNull(tableConstraints)).joinToString(", ")
        database.execSQL("CREATE TABLE $newTableName ($definitions)")

        val copied = columns.filterValues { it != null }
        val targetColumns = copied.keys.joinToString(", ") { it.substringBefore(' ') }
        database.execSQL(
            "INSERT INTO $newTableName ($targetColumns) SELECT ${copied.values.joinToString(", ")} FROM $tableName"
        )

        database.execSQL("DROP TABLE $tableName")
        database.execSQL("ALTER TABLE $newTableName RENAME TO $tableName")
        indices?.forEach { database.execSQL(it) }
    }

    /**
     * A column definition paired with the column of the same name in the old table, whose values
     * it keeps.
     */
    fun String.toExisting(): Pair<String, String> = this to substringBefore(' ')
}
