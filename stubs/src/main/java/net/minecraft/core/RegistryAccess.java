// Stand-in for Minecraft's RegistryAccess: the registries of a world; the stand-in's registries are global.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
