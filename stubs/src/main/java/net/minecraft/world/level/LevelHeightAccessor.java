// Stand-in for Minecraft's LevelHeightAccessor: the vertical extent of a world.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - (getMinBuildHeight() >> 4);
    }

    default int getSectionsCount() {
        return getHeight() >> 4;
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }
}
