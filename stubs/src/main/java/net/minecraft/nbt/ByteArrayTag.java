// Stand-in for Minecraft's ByteArrayTag: a tag holding a byte[].
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringJoiner;

/**
 * Only implements Tag here, so it lacks the ByteTag element access that Minecraft's class has as a
 * collection tag.
 */
public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    // The live array, as callers expect to read it without a copy.
    public byte[] getAsByteArray() { return data; }
    public int size() { return data.length; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public Tag copy() { return new ByteArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    @Override
    public String toString() {
        StringJoiner j = new StringJoiner(",", "[B;", "]");
        for (byte b : data) j.add(b + "B");
        return j.toString();
    }
}
