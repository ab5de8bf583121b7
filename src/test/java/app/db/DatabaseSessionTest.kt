/*
 * Checks the transaction path from DatabaseSession through SuspendBlock on an in-memory SQLite
 * database with one integer table. It covers a commit, a rollback on a throw before or after a
 * suspension, the error from a closed statement, and use after the session closes. The transaction
 * helper blocks on runBlocking and calls SuspendBlock.invoke itself with the write flag set.
 */
package app.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import connection.ConnectionProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sqlite.SqliteConnection
import sqlite.SqliteDatabase

@RunWith(RobolectricTestRunner::class)
class DatabaseSessionTest {
    private val database = SQLiteDatabase.create(null).apply { execSQL("CREATE TABLE t (x INTEGER)") }
    private val session = DatabaseSession(ConnectionProvider(SqliteConnection(SqliteDatabase(database))))

    @Suppress("UNCHECKED_CAST")
    private fun <T> transaction(block: suspend (DatabaseConnection) -> T): T = runBlocking {
        // The session hands the block a SuspendBlock. The cast lets a typed lambda pass as the
        // Function2 that invoke takes, with the connection and continuation as its arguments.
        session.transaction(true) { (it as SuspendBlock).invoke(true, block as Function2<Any?, Any?, Any?>) as T }
    }

    /**
     * use closes the statement after its single step, which runs the INSERT and returns false.
     */
    private fun insert(connection: DatabaseConnection, x: Long) =
        connection.prepare("INSERT INTO t (x) VALUES (?)").use { it.bindLong(1, x); it.step() }

    private fun count() = transaction { c -> c.prepare("SELECT COUNT(*) FROM t").use { it.step(); it.getLong(0) } }

    @After
    fun tearDown() = session.close()

    @Test
    fun aWriteCommitsAndAThrowingBlockLeavesNothing() {
        transaction { insert(it, 1) }
        assertEquals(1L, count())
        assertThrows(IllegalStateException::class.java) {
            // The insert of 2 happens before the throw, so the unchanged count shows that the
            // transaction rolled back.
            transaction { insert(it, 2); throw IllegalStateException("stop") }
        }
        assertEquals(1L, count())
    }

    @Test
    fun aSuspendedBlockResumesAndCommits() {
        // yield suspends the block mid-transaction, so the second insert runs after SuspendBlock
        // resumes. Both inserts still commit, and the block's value comes back.
        assertEquals("done", transaction { insert(it, 1); yield(); insert(it, 2); "done" })
        assertEquals(2L, count())
        assertThrows(IllegalStateException::class.java) {
            transaction { insert(it, 3); yield(); throw IllegalStateException("stop") }
        }
        assertEquals(2L, count())
    }

    @Test
    fun aClosedStatementThrowsCode21() {
        // The statement leaves its transaction already closed. Stepping it must then fail with an
        // SQLite error whose message carries code 21.
        val statement = transaction { it.prepare("SELECT x FROM t").also { s -> s.close() } }
        val e = assertThrows(SQLiteException::class.java) { statement.step() }
        assertTrue(e.message!!.contains("21"))
    }

    @Test
    fun aTransactionAfterCloseFails() {
        // tearDown closes the session again after this, so a second close must not throw.
        session.close()
        assertThrows(IllegalStateException::class.java) { count() }
    }
}
