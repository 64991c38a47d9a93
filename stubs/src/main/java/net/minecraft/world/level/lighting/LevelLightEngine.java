// Stand-in for Minecraft's LevelLightEngine: sky light from open columns, block light from nearby emitters.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.Level;

public class LevelLightEngine {
    private final Level level;

    public LevelLightEngine(Level level) {
        this.level = level;
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return pos -> layer == LightLayer.SKY ? sky(pos) : block(pos);
    }

    public int getRawBrightness(BlockPos pos, int darkening) {
        return Math.max(block(pos), sky(pos) - darkening);
    }

    /** Full sky light where nothing opaque stands above, none under cover. */
    private int sky(BlockPos pos) {
        if (!level.dimensionType().hasSkyLight()) return 0;
        return level.isOpenToSky(pos) ? 15 : 0;
    }

    /** A block's own light, or a neighbour's less one: a plain, short-range stand-in for light spreading. */
    private int block(BlockPos pos) {
        int light = level.getBlockState(pos).getLightEmission();
        for (Direction d : Direction.values()) {
            light = Math.max(light, level.getBlockState(pos.relative(d)).getLightEmission() - 1);
        }
        return light;
    }

    @FunctionalInterface
    public interface LayerLightEventListener {
        int getLightValue(BlockPos pos);
    }
}
