// Stand-in for the outside prepared-statement type that app.db.DbStatement implements.
package statement;

public interface Statement extends AutoCloseable {
    void bindLong(int index, long value);

    void bindText(int index, String value);

    /** Runs the statement, or moves to its next row; false when there is no row. */
    boolean step();

    long getLong(int index);

    String getText(int index);

    @Override
    void close();
}
