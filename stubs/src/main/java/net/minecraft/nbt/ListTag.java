// Stand-in for Minecraft's ListTag: an ordered list of NBT tags that all share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), (byte) TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    @Override public byte getId() { return TAG_LIST; }
    public int getElementType() { return type; }
    @Override public int size() { return list.size(); }
    @Override public Tag get(int i) { return list.get(i); }

    // Like the real list, a second element type is refused; an empty list takes any type.
    private void accept(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an END tag to a list");
        // An empty list takes any type here even if it was made with another, where Minecraft's
        // list refuses a second type once its type is set, even while empty.
        if (list.isEmpty()) type = tag.getId();
        else if (tag.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    @Override
    public Tag set(int i, Tag tag) {
        Objects.checkIndex(i, list.size());
        // Replacing the only element may change the list's type.
        if (list.size() == 1 && tag.getId() != TAG_END) type = tag.getId();
        accept(tag);
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        accept(tag);
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    // Typed reads answer a default instead of throwing when the index or type is off.
    private Tag at(int i) {
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    public CompoundTag getCompound(int i) { return at(i) instanceof CompoundTag t ? t : new CompoundTag(); }
    public ListTag getList(int i) { return at(i) instanceof ListTag t ? t : new ListTag(); }
    /**
     * Any numeric element is converted here, where Minecraft's list gives 0 unless the element is
     * an int tag, and likewise needs a double or float tag for the two reads below.
     */
    public int getInt(int i) { return at(i) instanceof NumericTag t ? t.getAsInt() : 0; }
    public double getDouble(int i) { return at(i) instanceof NumericTag t ? t.getAsDouble() : 0; }
    public float getFloat(int i) { return at(i) instanceof NumericTag t ? t.getAsFloat() : 0; }

    public String getString(int i) {
        Tag t = at(i);
        return t == null ? "" : t.getAsString();
    }

    @Override
    public ListTag copy() {
        List<Tag> copies = new ArrayList<>(list.size());
        for (Tag t : list) copies.add(t.copy());
        return new ListTag(copies, type);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag t && list.equals(t.list); }
    @Override public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() {
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Tag t : list) j.add(t.toString());
        return j.toString();
    }
}
