// Stand-in for the outside debug helper: an object's identity hash in hex, from kotlinx-coroutines.
package R2;

import kotlinx.coroutines.DebugStringsKt;

public final class x_2 {
    public static String m(Object object) {
        return DebugStringsKt.getHexAddress(object);
    }
}
