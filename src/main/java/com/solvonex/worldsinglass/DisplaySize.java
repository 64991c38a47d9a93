package com.solvonex.worldsinglass;

import net.minecraft.util.StringRepresentable;

/** Size of a globe's display; {@code scale} multiplies the base height. */
public enum DisplaySize implements StringRepresentable {
    /**
     * The serialized names "s", "m" and "l" are the block-state values, so renaming them changes
     * stored states.
     */
    SMALL("s", 1),
    MEDIUM("m", 2),
    LARGE("l", 3);

    private final String name;
    public final int scale;

    DisplaySize(String name, int scale) {
        this.name = name;
        this.scale = scale;
    }

    /** Picks the display size for a globe of the given size. */
    public static DisplaySize forGlobeSize(int size) {
        // Globe sizes up to 32 are SMALL, 33 to 96 MEDIUM and anything larger LARGE; for example,
        // 64 gives MEDIUM, and zero or negatives give SMALL.
        if (size <= 32) return SMALL;
        return size <= 96 ? MEDIUM : LARGE;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
