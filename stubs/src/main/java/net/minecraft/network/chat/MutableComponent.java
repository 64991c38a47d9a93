// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    // %s, %1$s and %%; other conversions are left as written.
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d{1,9})\\$)?([A-Za-z%])");

    // Content: literal text when key is null, else a translation; package-visible for the serializer.
    final String text;
    final String key;
    final Object[] args;
    final String fallback;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args, String fallback) {
        this.text = text;
        this.key = key;
        this.args = args.clone();
        this.fallback = fallback;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(key == null ? text : translate());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    private String translate() {
        String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        Matcher m = PLACEHOLDER.matcher(format);
        StringBuilder out = new StringBuilder();
        int end = 0, next = 0;
        while (m.find()) {
            out.append(format, end, m.start());
            end = m.end();
            String type = m.group(2);
            if (type.equals("%")) {
                out.append('%');
            } else if (!type.equals("s")) {
                // Minecraft treats any conversion other than s and % as a format error and then
                // shows the whole template unfilled, while this keeps only that placeholder as
                // written and fills the rest.
                out.append(m.group());
            } else {
                // An index past the end of args also makes Minecraft show the whole template raw,
                // whereas here the other placeholders are still filled in.
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument keeps its placeholder so the gap shows.
                out.append(i >= 0 && i < args.length ? render(args[i]) : m.group());
            }
        }
        return out.append(format, end, format.length()).toString();
    }

    private static String render(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, args, fallback);
    }

    public MutableComponent setStyle(Style style) {
        this.style = Objects.requireNonNull(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    /** Fields set in {@code over} replace ours; the others stay. */
    public MutableComponent withStyle(Style over) {
        return setStyle(over.applyTo(style));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling));
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && Objects.equals(fallback, c.fallback)
                && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), fallback, style, siblings);
    }

    @Override
    public String toString() {
        String s = key == null ? "literal{" + text + "}"
                : "translation{key='" + key + "', args=" + Arrays.toString(args)
                        + (fallback != null ? ", fallback='" + fallback + "'" : "") + "}";
        if (!style.isEmpty() || !siblings.isEmpty()) s += "[style=" + style + ", siblings=" + siblings + "]";
        return s;
    }
}
