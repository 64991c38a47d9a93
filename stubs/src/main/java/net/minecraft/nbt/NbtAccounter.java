// Stand-in for Minecraft's NbtAccounter: a byte quota and depth limit for NBT reads.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private final int maxDepth;
    private long usage;
    private int depth;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
        this.maxDepth = maxDepth;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota, 512);
    }

    // No byte limit, but still a depth limit so a hostile file cannot overflow the stack.
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, 512);
    }

    public void accountBytes(long bytes) {
        if (bytes < 0 || (usage += bytes) > quota || usage < 0)
            throw new IllegalStateException("NBT tag too big: over " + quota + " bytes");
    }

    public void pushDepth() {
        if (++depth > maxDepth) throw new IllegalStateException("NBT tag nested deeper than " + maxDepth);
    }

    public void popDepth() {
        depth--;
    }

    public long getUsage() {
        return usage;
    }
}
