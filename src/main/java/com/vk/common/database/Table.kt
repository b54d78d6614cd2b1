package com.vk.common.database

/**
 * Builds the CREATE TABLE statement of one SQLite table, column by column.
 */
class Table(private val name: String) {

    private val columns = ArrayList<StringBuilder>()

    fun integer(column: String) = column(column, "INTEGER")

    fun text(column: String) = column(column, "TEXT")

    fun blob(column: String) = column(column, "BLOB")

    /** Makes the last added column the primary key. */
    fun primaryKey() = apply { columns.last().append(" PRIMARY KEY") }

    /**
     * Like primaryKey, this appends to the last added column; with no column added yet, last()
     * throws NoSuchElementException.
     */
    fun autoIncrement() = apply { columns.last().append(" AUTOINCREMENT") }

    /**
     * Example: Table("t").integer("id").primaryKey().text("name").build() gives "CREATE TABLE IF
     * NOT EXISTS t (id INTEGER PRIMARY KEY, name TEXT)".
     */
    fun build() = "CREATE TABLE IF NOT EXISTS $name (${columns.joinToString(", ")})"

    private fun column(column: String, type: String) = apply { columns.add(StringBuilder("$column $type")) }

    companion object {
        @JvmStatic
        fun dropTableSql(name: String) = "DROP TABLE IF EXISTS $name"
    }
}
