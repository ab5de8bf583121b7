/*
 * Runs one SQL string against the wrapped database with positional arguments. Binds fill an
 * argument list, the first step either runs the statement or opens a query with those arguments,
 * and later steps walk the cursor. The checkOpen call and the closed flag are inherited, so binds,
 * steps and reads all go through the same open check, and close sets that flag.
 */
package app.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import sqlite.SqliteDatabase;

/**
 * A query steps through its rows with a cursor opened on the first step; any other statement runs
 * on its first step and has no rows.
 */
public final class PreparedStatement extends DbStatement {
    private final ArrayList<Object> args = new ArrayList<>();
    private Cursor cursor;

    public PreparedStatement(SqliteDatabase database, String sql) {
        super(database, sql);
    }

    /**
     * Indexes are 1-based as in SQL: binding index 3 on an empty list pads it to three nulls and
     * then sets slot 2. Index 0 or below fails at set.
     */
    private void bind(int index, Object value) {
        checkOpen();
        while (args.size() < index) {
            args.add(null);
        }
        args.set(index - 1, value);
    }

    @Override
    public void bindLong(int index, long value) {
        bind(index, value);
    }

    @Override
    public void bindText(int index, String value) {
        bind(index, value);
    }

    @Override
    public boolean step() {
        checkOpen();
        if (cursor == null) {
            // A statement that is not a SELECT runs with the raw bound objects and reports no row.
            // No cursor is kept, so the next step takes this branch again.
            if (DatabaseUtils.getSqlStatementType(sql) != DatabaseUtils.STATEMENT_SELECT) {
                database.execute(sql, args.toArray());
                return false;
            }
            // The query takes only strings, so each argument goes through String.valueOf: 5L
            // becomes "5", and a null becomes the text "null".
            String[] values = new String[args.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = String.valueOf(args.get(i));
            }
            cursor = database.query(sql, values);
        }
        // Every step, including the first, advances the cursor, so the first true means the first
        // row is ready for getLong and getText.
        return cursor.moveToNext();
    }

    @Override
    public long getLong(int index) {
        checkOpen();
        return cursor.getLong(index);
    }

    @Override
    public String getText(int index) {
        checkOpen();
        return cursor.getString(index);
    }

    @Override
    public void close() {
        // A statement that never queried has no cursor to close.
        if (cursor != null) {
            cursor.close();
        }
        closed = true;
    }
}
