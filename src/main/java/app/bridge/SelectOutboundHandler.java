package app.bridge;

import kotlin.jvm.functions.Function2;

import android.util.Log;

import callback.ResultCallback;

import kotlin.Unit;

/**
 * Reports the result of an outbound selection to the callback. The selector and outbound names are
 * only used for logging.
 */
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
    public Object invoke(Object obj, Object obj2) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        String str = (String) obj2;
        Log.d("MainActivity", "selectOutbound selector=" + selector + " outbound=" + outbound + " ok=" + booleanValue + " msg=" + str);
        ResultCallback callback = this.callback;
        if (booleanValue) {
            callback.success(null);
        } else {
            // A null message becomes "unknown error", so the error reply always has text.
            callback.error("SELECT_OUTBOUND_FAILED", str == null ? "unknown error" : str, null);
        }
        return Unit.INSTANCE;
    }
}
