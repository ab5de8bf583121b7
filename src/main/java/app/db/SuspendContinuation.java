/*
 * Holds the saved state of a suspended SuspendBlock call so it can resume. invokeSuspend stores
 * the resumed result, marks label, and calls back into the owner's invoke with this same object.
 */
package app.db;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import sqlite.SqliteDatabase;

public final class SuspendContinuation extends ContinuationImpl {
    public int label;
    public SuspendBlock target;
    public Object result;
    public SqliteDatabase database;
    public final SuspendBlock owner;

    public SuspendContinuation(SuspendBlock suspendBlock, ContinuationImpl continuation) {
        super(continuation);
        this.owner = suspendBlock;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit, keeping the state number in the
        // lower bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.invoke(null, null, this);
    }
}
