/*
 * Runs a block inside a database transaction and commits only if the block finishes without
 * failure. Every path that completes, whether at once or after a resumption, ends the transaction.
 */
package app.db;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

import sqlite.SqliteDatabase;

/**
 * Runs a suspending block inside a transaction on the connection's database. When the block
 * suspends, the SuspendContinuation keeps the state, and its invokeSuspend calls invoke again with
 * null arguments to end the transaction.
 */
public final class SuspendBlock {
    public final DatabaseConnection connection;

    public SuspendBlock(DatabaseConnection connection) {
        this.connection = connection;
    }

    public Object invoke(Boolean write, Function2 block, Continuation continuation) {
        SuspendContinuation state;
        // A set sign bit on its own continuation's label marks a resumption, and clearing it
        // restores the label. For example, 1 | MIN_VALUE minus MIN_VALUE gives 1, which sends
        // control to the finishing branch. Any other continuation gets a fresh state wrapping it.
        if (continuation instanceof SuspendContinuation && (((SuspendContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            state = (SuspendContinuation) continuation;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new SuspendContinuation(this, (ContinuationImpl) continuation);
        }
        SqliteDatabase database;
        Object result;
        if (state.label == 0) {
            database = connection.database;
            database.beginTransaction(write);
            state.target = this;
            state.database = database;
            // Set before the block runs, so a resumption skips the begin step and goes straight to
            // commit.
            state.label = 1;
            try {
                result = block.invoke(connection, state);
            } catch (Throwable e) {
                // A throw before any suspension ends the transaction without marking it
                // successful. The test expects the insert made before that throw to be gone.
                database.endTransaction();
                throw e;
            }
            // On suspension the transaction stays open, and the caller gets the marker back until
            // invoke is called again.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        } else {
            database = state.database;
            result = state.result;
        }
        try {
            // After a resumption the result can be a failure. In that case, throwOnFailure
            // rethrows it before setTransactionSuccessful, and the finally block still ends the
            // transaction.
            ResultKt.throwOnFailure(result);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }
}
