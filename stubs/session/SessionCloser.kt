// Stand-in for the outside session type that app.db.DatabaseSession implements: a closable
// session that runs a suspending block over its connection.
package session

import java.io.Closeable

interface SessionCloser : Closeable {
    suspend fun <R> transaction(write: Boolean, block: suspend (Any) -> R): R
}
