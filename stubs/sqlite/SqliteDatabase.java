// Stand-in for the outside SQLite database type, over android.database.sqlite.SQLiteDatabase,
// with the calls that app.db needs.
package sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class SqliteDatabase {
    public final SQLiteDatabase database;

    public SqliteDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void beginTransaction(boolean write) {
        if (write) {
            database.beginTransaction();
        } else {
            database.beginTransactionNonExclusive();
        }
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public Cursor query(String sql, String[] args) {
        return database.rawQuery(sql, args);
    }

    public void execute(String sql, Object[] args) {
        database.execSQL(sql, args);
    }
}
