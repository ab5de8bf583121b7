/*
 * Holds one SQLite database and gives each prepare call a new PreparedStatement over it.
 */
package app.db;

import sqlite.SqliteDatabase;

public final class DatabaseConnection {
    public final SqliteDatabase database;

    public DatabaseConnection(SqliteDatabase database) {
        this.database = database;
    }

    public DbStatement prepare(String sql) {
        return new PreparedStatement(database, sql);
    }
}
