/*
 * A two-argument callback whose behaviour depends on kind. Kind 0 logs the setClashMode result and
 * reports it to a ResultCallback, with first as the mode string and second as the callback. Any
 * other kind passes first, second and both arguments to PreferencesKt.m and returns what it
 * returns.
 */
package app.bridge;

import kotlin.jvm.functions.Function2;

import android.util.Log;

import io.nekohasekai.sfa.ktx.PreferencesKt;

import callback.ResultCallback;

import prefs.Preferences;

import kotlin.Unit;

public final class ClashModeHandler implements Function2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ClashModeHandler(int kind, Object one, Object two) {
        this.kind = kind;
        this.first = one;
        this.second = two;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        switch (this.kind) {
            case 0: {
                // Kind 0 expects a Boolean and a String or null; a null arg1 fails on unboxing,
                // and other types fail the casts.
                boolean ok = ((Boolean) arg1).booleanValue();
                String msg = (String) arg2;
                Object mode = this.first;
                ResultCallback callback = (ResultCallback) this.second;
                Log.d("MainActivity", "setClashMode mode=" + ((String) mode) + " ok=" + ok + " msg=" + msg);
                if (ok) {
                    callback.success(null);
                } else {
                    // A null message becomes "unknown error", so ok=false, msg=null yields
                    // error("SET_CLASH_MODE_FAILED", "unknown error", null).
                    callback.error("SET_CLASH_MODE_FAILED", msg != null ? msg : "unknown error", null);
                }
                return Unit.INSTANCE;
            }
            default: {
                String prefName = (String) arg1;
                String currentValue = (String) arg2;
                Preferences state = (Preferences) this.first;
                K2.a_2 wrapper = (K2.a_2) this.second;
                return PreferencesKt.m(state, wrapper, prefName, currentValue);
            }
        }
    }
}
