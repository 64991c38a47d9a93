// Stand-in for NeoForge's ModConfigSpec: a mod's config values, their defaults and ranges, over a night-config TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    @Nullable
    private CommentedConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public boolean isLoaded() {
        return config != null;
    }

    public List<ConfigValue<?>> values() {
        return values;
    }

    /**
     * Takes a loaded file: missing or out-of-range values are reset to their defaults and every
     * value gets its comment. Returns whether anything had to be corrected.
     */
    public boolean acceptConfig(CommentedConfig loaded) {
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            Object raw = loaded.get(value.path);
            if (!value.accepts(raw)) {
                loaded.set(value.path, value.defaultValue);
                corrected = true;
            }
            if (value.comment != null) loaded.setComment(value.path, " " + value.comment);
        }
        this.config = loaded;
        return corrected;
    }

    public void unload() {
        this.config = null;
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String path;
        final T defaultValue;
        final String comment;
        final String translationKey;
        private final Predicate<Object> validator;
        ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, String comment, String translationKey, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.translationKey = translationKey;
            this.validator = validator;
        }

        boolean accepts(Object raw) {
            return raw != null && validator.test(raw);
        }

        public String getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Nullable
        public String getTranslationKey() {
            return translationKey;
        }

        @Override
        public T get() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return convert(spec.config.get(path));
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) {
            return (T) raw;
        }

        /**
         * On an unloaded spec this stub ignores the call without a word; NeoForge's set throws
         * when no config is loaded.
         */
        public void set(T value) {
            if (spec != null && spec.config != null) spec.config.set(path, value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int fallback, String comment, String key, int min, int max) {
            super(path, fallback, comment, key, raw -> raw instanceof Number n && n.intValue() >= min && n.intValue() <= max);
        }

        @Override
        protected Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double fallback, String comment, String key, double min, double max) {
            super(path, fallback, comment, key, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        protected Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean fallback, String comment, String key) {
            super(path, fallback, comment, key, raw -> raw instanceof Boolean);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;
        private String translation;

        public Builder comment(String... lines) {
            this.comment = String.join("\n ", lines);
            return this;
        }

        public Builder translation(String key) {
            this.translation = key;
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            translation = null;
            return value;
        }

        public IntValue defineInRange(String path, int fallback, int min, int max) {
            return add(new IntValue(path, fallback, withRange(min, max), translation, min, max));
        }

        public DoubleValue defineInRange(String path, double fallback, double min, double max) {
            return add(new DoubleValue(path, fallback, withRange(min, max), translation, min, max));
        }

        public BooleanValue define(String path, boolean fallback) {
            return add(new BooleanValue(path, fallback, comment, translation));
        }

        /**
         * This stub always writes "min ~ max", while NeoForge writes "> min" or "< max" for an int
         * bound at Integer.MAX_VALUE or Integer.MIN_VALUE.
         */
        private String withRange(Object min, Object max) {
            String range = "Range: " + min + " ~ " + max;
            return comment == null ? range : comment + "\n " + range;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }
}
