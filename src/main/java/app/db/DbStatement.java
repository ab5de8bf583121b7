package app.db;

import statement.Statement;

import sqlite.SqliteDatabase;

import com.google.android.gms.internal.measurement.I1_2;

public abstract class DbStatement implements Statement {
    public final SqliteDatabase database;
    public final String sql;
    public boolean closed;

    public DbStatement(SqliteDatabase database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    /**
     * Call this before every operation. A closed statement never gets past this check, because
     * I1_2.n throws.
     */
    public final void checkOpen() {
        if (closed) {
            I1_2.n(21, "statement is closed");
        }
    }
}
