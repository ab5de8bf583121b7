/*
 * Logs the selector, outbound and outcome, then reports success(null) or an error to the stored
 * ResultCallback.
 */
package app.bridge;

import kotlin.jvm.functions.Function2;

import android.util.Log;

import callback.ResultCallback;

import kotlin.Unit;

public final class SelectOutboundHandler implements Function2 {
    public final String selector;
    public final String outbound;
    public final ResultCallback callback;

    public SelectOutboundHandler(String selector, String outbound, ResultCallback callback) {
        this.selector = selector;
        this.outbound = outbound;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object result, Object message) {
        boolean ok = (Boolean) result;
        String msg = (String) message;
        Log.d("MainActivity", "selectOutbound selector=" + selector + " outbound=" + outbound + " ok=" + ok + " msg=" + msg);
        if (ok) {
            callback.success(null);
        } else {
            // A null message becomes "unknown error"; e.g. ok=false, msg=null gives
            // error("SELECT_OUTBOUND_FAILED", "unknown error", null).
            callback.error("SELECT_OUTBOUND_FAILED", msg == null ? "unknown error" : msg, null);
        }
        return Unit.INSTANCE;
    }
}
