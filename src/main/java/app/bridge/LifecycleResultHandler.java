/*
 * Turns an (ok, message) pair into a ResultCallback outcome, with kind choosing the log label and
 * error code: 0 is initConfig/INIT_FAILED, 1 is start/START_FAILED, 2 is stop/STOP_FAILED, and any
 * other value is clearAllProfilesAndFiles/CLEAR_CONFIG_FAILED. Every branch logs first, then calls
 * success(null) on ok or error otherwise, and returns Unit.
 */
package app.bridge;

import kotlin.jvm.functions.Function2;

import android.util.Log;

import callback.ResultCallback;

import kotlin.Unit;

public final class LifecycleResultHandler implements Function2 {
    public final ResultCallback callback;
    public final int kind;

    public LifecycleResultHandler(ResultCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object result, Object message) {
        Unit unit = Unit.INSTANCE;
        // Fallback error text, replaced only when message is non-null; e.g. kind 1, ok=false,
        // message=null gives error("START_FAILED", "unknown error", null).
        String string = "unknown error";
        // Unboxing happens before the switch, so a null result throws NullPointerException and no
        // callback is reached.
        boolean booleanValue = (Boolean) result;
        String str = (String) message;
        switch (kind) {
            case 0:
                Log.d("MainActivity", "initConfig -> ok=" + booleanValue + " msg=" + str);
                if (booleanValue) {
                    callback.success(null);
                } else {
                    if (str != null) {
                        string = str;
                    }
                    callback.error("INIT_FAILED", string, null);
                }
                return unit;
            case 1:
                Log.d("MainActivity", "start -> ok=" + booleanValue + " msg=" + str);
                if (booleanValue) {
                    callback.success(null);
                } else {
                    if (str != null) {
                        string = str;
                    }
                    callback.error("START_FAILED", string, null);
                }
                return unit;
            case 2:
                Log.d("MainActivity", "stop -> ok=" + booleanValue + " msg=" + str);
                if (booleanValue) {
                    callback.success(null);
                } else {
                    if (str != null) {
                        string = str;
                    }
                    callback.error("STOP_FAILED", string, null);
                }
                return unit;
            // Every kind outside 0 to 2, negative values included, takes this branch.
            default:
                Log.d("MainActivity", "clearAllProfilesAndFiles -> ok=" + booleanValue + " msg=" + str);
                if (booleanValue) {
                    callback.success(null);
                } else {
                    if (str != null) {
                        string = str;
                    }
                    callback.error("CLEAR_CONFIG_FAILED", string, null);
                }
                return unit;
        }
    }
}
