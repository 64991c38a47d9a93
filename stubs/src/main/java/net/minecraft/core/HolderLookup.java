// Stand-in for Minecraft's HolderLookup: read access to a registry's entries.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    /** Access to every registry; the stand-in's registries are global, so this carries nothing. */
    interface Provider {
    }
}
