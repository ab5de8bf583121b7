// Stand-in for the host application's profile store, kept in SQLite through the project's own
// app.db layer.
package io.nekohasekai.sfa.database

import android.content.Context
import app.db.DatabaseConnection
import app.db.DatabaseSession
import app.db.SuspendBlock
import connection.ConnectionProvider
import io.nekohasekai.sfa.Application
import session.SessionCloser
import sqlite.SqliteConnection
import sqlite.SqliteDatabase
import statement.Statement

object ProfileManager {
    private const val SCHEMA =
        "CREATE TABLE IF NOT EXISTS profiles (id INTEGER PRIMARY KEY, name TEXT NOT NULL, user_order INTEGER NOT NULL, type TEXT NOT NULL, path TEXT)"
    private const val COLUMNS = "SELECT id, name, user_order, type, path FROM profiles"

    private var opened: Pair<Context, SessionCloser>? = null

    /** The store opens on the application context, and again, closing the old one, when the application starts anew. */
    private fun session(): SessionCloser {
        val context = Application.context
        opened?.let { if (it.first === context) return it.second else it.second.close() }
        val database = context.openOrCreateDatabase("profiles.db", Context.MODE_PRIVATE, null)
        database.execSQL(SCHEMA)
        return DatabaseSession(ConnectionProvider(SqliteConnection(SqliteDatabase(database)))).also { opened = context to it }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> transaction(write: Boolean, block: suspend (DatabaseConnection) -> T): T =
        session().transaction(write) { target -> (target as SuspendBlock).invoke(write, block as Function2<Any?, Any?, Any?>) as T }

    private fun <T> DatabaseConnection.statement(sql: String, vararg args: Any, block: (Statement) -> T): T =
        prepare(sql).use { statement ->
            args.forEachIndexed { i, arg ->
                if (arg is Long) statement.bindLong(i + 1, arg) else statement.bindText(i + 1, arg as String)
            }
            block(statement)
        }

    private fun read(statement: Statement) = Profile(
        statement.getText(1),
        TypedProfile().apply {
            type = TypedProfile.Type.valueOf(statement.getText(3))
            path = statement.getText(4)
        },
    ).apply {
        id = statement.getLong(0)
        userOrder = statement.getLong(2)
    }

    suspend fun list(): List<Profile> = transaction(false) { connection ->
        connection.statement("$COLUMNS ORDER BY user_order") { statement ->
            generateSequence { if (statement.step()) read(statement) else null }.toList()
        }
    }

    suspend fun get(id: Long): Profile? = transaction(false) { connection ->
        connection.statement("$COLUMNS WHERE id = ?", id) { if (it.step()) read(it) else null }
    }

    suspend fun nextOrder(): Long = transaction(false) { connection ->
        connection.statement("SELECT COALESCE(MAX(user_order), 0) + 1 FROM profiles") { it.step(); it.getLong(0) }
    }

    suspend fun create(profile: Profile) = transaction(true) { connection ->
        connection.statement(
            "INSERT INTO profiles (name, user_order, type, path) VALUES (?, ?, ?, ?)",
            profile.name, profile.userOrder, profile.typed.type.name, profile.typed.path!!,
        ) { it.step() }
        profile.id = connection.statement("SELECT last_insert_rowid()") { it.step(); it.getLong(0) }
    }

    suspend fun delete(profiles: List<Profile>) = transaction(true) { connection ->
        profiles.forEach { profile -> connection.statement("DELETE FROM profiles WHERE id = ?", profile.id) { it.step() } }
    }
}
