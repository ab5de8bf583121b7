// Stand-in for the outside preference state: the values by name.
package prefs;

import java.util.HashMap;
import java.util.Map;

public final class Preferences {
    public final Map<String, String> values = new HashMap<>();
}
