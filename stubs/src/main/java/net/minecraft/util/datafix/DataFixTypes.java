// Stand-in for Minecraft's DataFixTypes: which data fixer upgrades old saves; the stand-in upgrades none.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, SAVED_DATA_COMMAND_STORAGE
}
