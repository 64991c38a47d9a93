// Stand-in for Minecraft's GameRules: the named world rules the mod and host read and set.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = bool("keepInventory", false);
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = bool("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle", true);

    private final Map<Key<?>, Value> rules = new LinkedHashMap<>();

    public GameRules() {
        for (Key<?> key : KEYS.values()) rules.put(key, key.create());
    }

    private static Key<BooleanValue> bool(String name, boolean fallback) {
        Key<BooleanValue> key = new Key<>(name, () -> new BooleanValue(fallback));
        KEYS.put(name, key);
        return key;
    }

    public static Map<String, Key<?>> keys() {
        return KEYS;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T extends Value> {
        private final String id;
        private final java.util.function.Supplier<T> factory;

        Key(String id, java.util.function.Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        public String getId() {
            return id;
        }

        T create() {
            return factory.get();
        }
    }

    public abstract static class Value {
        public abstract void setFromString(String text);

        public abstract String serialize();
    }

    public static class BooleanValue extends Value {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * The server argument is ignored here. In the game, setting a rule also runs the rule's
         * change callback with that server.
         */
        public void set(boolean value, Object server) {
            this.value = value;
        }

        @Override
        public void setFromString(String text) {
            this.value = Boolean.parseBoolean(text);
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }
    }
}
