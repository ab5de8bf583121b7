// Stand-in for the outside SQLite connection: it hands out the open database and closes it.
package sqlite;

public final class SqliteConnection {
    private final SqliteDatabase database;

    public SqliteConnection(SqliteDatabase database) {
        this.database = database;
    }

    public SqliteDatabase handle() {
        return database;
    }

    public void close() {
        database.database.close();
    }
}
