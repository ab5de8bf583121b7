/*
 * Exposes a ConnectionProvider's SQLite connection as a SessionCloser. close shuts that
 * connection, and transaction runs the supplied block on a SuspendBlock. That SuspendBlock wraps a
 * DatabaseConnection over the connection's handle.
 */
package app.db;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import java.io.IOException;

import session.SessionCloser;

import connection.ConnectionProvider;

import sqlite.SqliteConnection;

public final class DatabaseSession implements SessionCloser {
    public final ConnectionProvider connection;

    public DatabaseSession(ConnectionProvider connection) {
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        ((SqliteConnection) connection.sqlite).close();
    }

    @Override
    public Object transaction(boolean write, Function2 function, Continuation continuation) {
        // The block gets the caller's continuation, so its return value goes straight back,
        // including a suspension marker when it suspends.
        return function.invoke(new SuspendBlock(new DatabaseConnection(((SqliteConnection) connection.sqlite).handle())), continuation);
    }
}
