// Stand-in for the outside preference helper: records a changed value and tells the wrapper.
package io.nekohasekai.sfa.ktx;

import K2.a_2;
import kotlin.Unit;
import prefs.Preferences;

public final class PreferencesKt {
    public static Object m(Preferences state, a_2 wrapper, String prefName, String currentValue) {
        state.values.put(prefName, currentValue);
        wrapper.changed(prefName, currentValue);
        return Unit.INSTANCE;
    }
}
