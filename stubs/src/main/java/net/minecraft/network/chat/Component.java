// Stand-in for Minecraft's Component: chat text, literal or translated, with style and siblings.
package net.minecraft.network.chat;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import org.jetbrains.annotations.Nullable;

public interface Component {
    /** The plain text: translated, arguments filled in, siblings appended. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** Same content, style and siblings, in a new mutable component. */
    MutableComponent copy();

    /** Same content only: no style, no siblings. */
    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0], null);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0], null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args, null);
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return new MutableComponent(null, key, args, fallback);
    }

    /** The JSON text form: {"text":..} or {"translate":..,"with":[..],"fallback":..}, style fields, "extra". */
    final class Serializer {
        // Strict, so stray words are an error rather than a literal.
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setStrictness(Strictness.STRICT).create();

        private Serializer() {
        }

        /**
         * The registries argument is ignored here, while Minecraft uses it to encode
         * registry-backed content.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return GSON.toJson(toTree(component));
        }

        /** Null for the JSON literal null (or blank input); JsonParseException for malformed text. */
        public static @Nullable MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            JsonElement e = GSON.fromJson(json, JsonElement.class);
            return e == null || e.isJsonNull() ? null : fromTree(e);
        }

        static JsonObject toTree(Component component) {
            MutableComponent c = component instanceof MutableComponent m ? m : component.copy();
            JsonObject o = new JsonObject();
            if (c.key == null) {
                o.addProperty("text", c.text);
            } else {
                o.addProperty("translate", c.key);
                if (c.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : c.args) with.add(argToTree(a));
                    o.add("with", with);
                }
                if (c.fallback != null) o.addProperty("fallback", c.fallback);
            }
            Style s = c.getStyle();
            if (s.color != null) o.addProperty("color", colorName(s.color));
            putFlag(o, "bold", s.bold);
            putFlag(o, "italic", s.italic);
            putFlag(o, "underlined", s.underlined);
            putFlag(o, "strikethrough", s.strikethrough);
            putFlag(o, "obfuscated", s.obfuscated);
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.getSiblings()) extra.add(toTree(sib));
                o.add("extra", extra);
            }
            return o;
        }

        private static JsonElement argToTree(Object a) {
            if (a instanceof Component c) return toTree(c);
            if (a instanceof Boolean b) return new JsonPrimitive(b);
            // NaN and infinities are not JSON numbers, so they travel as text.
            if (a instanceof Number n && Double.isFinite(n.doubleValue())) return new JsonPrimitive(n);
            return new JsonPrimitive(String.valueOf(a));
        }

        private static void putFlag(JsonObject o, String name, Boolean v) {
            if (v != null) o.addProperty(name, v);
        }

        private static String colorName(int rgb) {
            for (ChatFormatting f : ChatFormatting.values()) {
                if (f.isColor() && f.getColor() == rgb) return f.getName();
            }
            return String.format("#%06X", rgb);
        }

        static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonPrimitive()) return literal(e.getAsString());
            if (e.isJsonArray()) {
                // An array is its first part with the rest appended.
                MutableComponent first = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    MutableComponent c = fromTree(part);
                    if (first == null) first = c;
                    else first.append(c);
                }
                if (first == null) throw new JsonParseException("Empty component array");
                return first;
            }
            if (!e.isJsonObject()) throw new JsonParseException("Not a component: " + e);
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) {
                c = literal(string(o, "text"));
            } else if (o.has("translate")) {
                JsonArray with = o.has("with") ? array(o, "with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) args[i] = argFromTree(with.get(i));
                c = translatableWithFallback(string(o, "translate"), o.has("fallback") ? string(o, "fallback") : null, args);
            } else {
                // Minecraft also accepts score, selector, keybind and nbt contents, which this
                // stub rejects with this error.
                throw new JsonParseException("Don't know how to turn " + o + " into a component");
            }
            // Only colour and the five flags are read, so click and hover events, insertion and
            // font, which Minecraft's Style keeps, are silently dropped here.
            c.setStyle(new Style(o.has("color") ? parseColor(string(o, "color")) : null, flag(o, "bold"),
                    flag(o, "italic"), flag(o, "underlined"), flag(o, "strikethrough"), flag(o, "obfuscated")));
            if (o.has("extra")) {
                for (JsonElement x : array(o, "extra")) c.append(fromTree(x));
            }
            return c;
        }

        private static Object argFromTree(JsonElement a) {
            if (!a.isJsonPrimitive()) return fromTree(a);
            JsonPrimitive p = a.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (!p.isNumber()) return p.getAsString();
            // Whole numbers come back as Integer (or Long when too big), so int arguments round-trip equal.
            try {
                long l = Long.parseLong(p.getAsString());
                return l == (int) l ? (Object) (int) l : (Object) l;
            } catch (NumberFormatException x) {
                return p.getAsDouble();
            }
        }

        private static int parseColor(String s) {
            // Demands exactly six hex digits, while Minecraft parses any hex number up to
            // 0xFFFFFF, so a short form such as "#F0" fails only here.
            if (s.matches("#[0-9A-Fa-f]{6}")) return Integer.parseInt(s.substring(1), 16);
            ChatFormatting f = ChatFormatting.getByName(s);
            if (f == null || !f.isColor()) throw new JsonParseException("Not a colour: " + s);
            return f.getColor();
        }

        private static String string(JsonObject o, String name) {
            JsonElement v = o.get(name);
            if (!v.isJsonPrimitive()) throw new JsonParseException("Expected \"" + name + "\" to be a string, was " + v);
            return v.getAsString();
        }

        private static JsonArray array(JsonObject o, String name) {
            JsonElement v = o.get(name);
            if (!v.isJsonArray()) throw new JsonParseException("Expected \"" + name + "\" to be an array, was " + v);
            return v.getAsJsonArray();
        }

        private static @Nullable Boolean flag(JsonObject o, String name) {
            JsonElement v = o.get(name);
            if (v == null) return null;
            if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isBoolean()) {
                throw new JsonParseException("Expected \"" + name + "\" to be a boolean, was " + v);
            }
            return v.getAsBoolean();
        }
    }
}
