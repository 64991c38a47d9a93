// Stand-in for Minecraft's NbtIo: reads and writes binary NBT, plain or gzipped.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        return readCompressed(Files.newInputStream(file), accounter);
    }

    // Closes the stream, as the real one does, even when it is not gzip.
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        try (in; DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return read(data, accounter);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        writeCompressed(tag, Files.newOutputStream(file));
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (out; DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            write(tag, data);
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return read(in, NbtAccounter.unlimitedHeap());
    }

    // The root is one named tag (the name is usually "" and is dropped); it must be a compound.
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag, got type " + id);
        in.readUTF();
        try {
            return (CompoundTag) readPayload(in, id, accounter);
        } catch (RuntimeException e) { // quota, depth or nonsense lengths
            // Quota, depth and other runtime failures reach the caller as checked IOException
            // here, while Minecraft raises unchecked exceptions for these.
            throw new IOException("Bad NBT data: " + e.getMessage(), e);
        }
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    private static int length(DataInput in, NbtAccounter accounter, int elementSize) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        accounter.accountBytes(4 + (long) n * elementSize); // before allocating, so the quota guards memory
        return n;
    }

    private static Tag readPayload(DataInput in, byte id, NbtAccounter accounter) throws IOException {
        switch (id) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            // Charges only the raw payload size, while Minecraft also charges a fixed per-tag
            // overhead, so the same quota admits more data in this stub.
            case Tag.TAG_BYTE: accounter.accountBytes(1); return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: accounter.accountBytes(2); return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: accounter.accountBytes(4); return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: accounter.accountBytes(8); return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: accounter.accountBytes(4); return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: accounter.accountBytes(8); return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readString(in, accounter));
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[length(in, accounter, 1)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in, accounter, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in, accounter, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = length(in, accounter, 4);
                if (type == Tag.TAG_END && n > 0) throw new IOException("List of " + n + " END tags");
                checkType(type);
                accounter.pushDepth();
                List<Tag> list = new ArrayList<>(Math.min(n, 1024));
                for (int i = 0; i < n; i++) list.add(readPayload(in, type, accounter));
                accounter.popDepth();
                return new ListTag(list, type);
            }
            case Tag.TAG_COMPOUND: {
                accounter.pushDepth();
                Map<String, Tag> map = new LinkedHashMap<>();
                for (byte type; (type = in.readByte()) != Tag.TAG_END; ) {
                    checkType(type);
                    String key = readString(in, accounter);
                    map.put(key, readPayload(in, type, accounter));
                }
                accounter.popDepth();
                return new CompoundTag(map);
            }
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }

    private static void checkType(byte type) throws IOException {
        if (type < Tag.TAG_END || type > Tag.TAG_LONG_ARRAY) throw new IOException("Unknown NBT tag type " + type);
    }

    private static String readString(DataInput in, NbtAccounter accounter) throws IOException {
        String s = in.readUTF();
        accounter.accountBytes(2 + 2L * s.length());
        return s;
    }
}
