// Stand-in for Minecraft's ByteTag: an 8-bit integer tag, also used for booleans.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(boolean value) {
        return value ? ONE : ZERO;
    }

    /**
     * Only 0 and 1 come back as shared instances here, where Minecraft shares one instance for
     * each of the 256 byte values.
     */
    public static ByteTag valueOf(byte value) {
        return value == 0 ? ZERO : value == 1 ? ONE : new ByteTag(value);
    }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
    @Override public String toString() { return value + "b"; }
}
