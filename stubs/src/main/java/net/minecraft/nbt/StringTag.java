// Stand-in for Minecraft's StringTag: a text tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        if (value == null) throw new NullPointerException("Null string not allowed");
        return new StringTag(value);
    }

    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public String toString() { return quote(value); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && value.equals(s.value); }
    @Override public int hashCode() { return value.hashCode(); }

    // SNBT quoting: double quotes, with backslash and quote escaped.
    static String quote(String s) {
        // Always double-quotes, while Minecraft switches to single quotes when a double quote
        // comes first in the text.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
