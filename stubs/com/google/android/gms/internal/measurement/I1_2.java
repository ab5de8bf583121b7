// Stand-in for the outside helper that throws an SQLite error with its result code.
package com.google.android.gms.internal.measurement;

import android.database.sqlite.SQLiteException;

public final class I1_2 {
    public static void n(int code, String message) {
        throw new SQLiteException("Error code: " + code + ", message: " + message);
    }
}
