// Stand-in for Minecraft's Language: the global table of translated strings.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class Language {
    private static final Language INSTANCE = new Language();
    // Concurrent because the host may inject while the game reads.
    private final Map<String, String> table = new ConcurrentHashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Merges translations into the table; later values win. */
    public static void inject(Map<String, String> entries) {
        INSTANCE.table.putAll(entries);
    }

    /** Reads a language file ({"key": "text", ...}); the caller closes the stream. */
    public static Map<String, String> loadJson(InputStream in) {
        JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        if (!root.isJsonObject()) throw new JsonParseException("A language file must be a JSON object");
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (!v.isJsonPrimitive()) throw new JsonParseException("Translation of " + e.getKey() + " is not a string");
            out.put(e.getKey(), v.getAsString());
        }
        return out;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        String v = table.get(key);
        return v != null ? v : fallback;
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }
}
