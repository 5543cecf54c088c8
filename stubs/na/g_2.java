// Stand-in for an obfuscated analytics tracker library: the hit builder. d(category), c(action),
// e(label); a() builds the hit's map.
package na;

import java.util.HashMap;
import java.util.Map;

public class g_2 {
    private final Map<String, String> hit = new HashMap<>();

    public g_2 d(String category) {
        hit.put("category", category);
        return this;
    }

    public g_2 c(String action) {
        hit.put("action", action);
        return this;
    }

    public g_2 e(String label) {
        hit.put("label", label);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
