// Stand-in for the outside connection holder that app.db.DatabaseSession reads its SQLite
// connection from.
package connection;

public final class ConnectionProvider {
    public final Object sqlite;

    public ConnectionProvider(Object sqlite) {
        this.sqlite = sqlite;
    }
}
