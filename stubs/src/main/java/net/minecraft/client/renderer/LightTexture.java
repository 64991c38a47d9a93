// Stand-in for Minecraft's LightTexture: packed block and sky light (block in bits 4-7, sky in bits 20-23).
package net.minecraft.client.renderer;

import net.minecraft.world.level.dimension.DimensionType;

public final class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightTexture() {}

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int packed) {
        return packed >>> 4 & 15;
    }

    public static int sky(int packed) {
        return packed >>> 20 & 15;
    }

    /** 0..1 for a light level: a plain linear ramp lifted by the dimension's ambient light. */
    public static float getBrightness(DimensionType type, int level) {
        return type.ambientLight() + (1 - type.ambientLight()) * level / 15f;
    }
}
