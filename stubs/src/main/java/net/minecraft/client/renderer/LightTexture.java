// Stand-in for Minecraft's LightTexture: packed block and sky light (block in bits 4-7, sky in bits 20-23), and the 16×16 lightmap.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.dimension.DimensionType;

import org.joml.Vector3f;

public final class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);

    /** Red, green and blue of each texel, block light along x and sky light along y. */
    private final float[] colours = new float[16 * 16 * 3];

    /**
     * Each frame's lightmap: plain stock colours (full daylight, no flicker, block and sky light
     * added in grey), each texel then adjusted by the level's special effects, as the game does.
     */
    public void updateLightTexture(ClientLevel level, float partialTicks) {
        DimensionSpecialEffects effects = DimensionSpecialEffects.forType(level.dimensionType());
        Vector3f texel = new Vector3f();
        for (int sky = 0; sky < 16; sky++) {
            for (int block = 0; block < 16; block++) {
                texel.set(Math.min(1F, getBrightness(level.dimensionType(), block) + getBrightness(level.dimensionType(), sky)));
                effects.adjustLightmapColors(level, partialTicks, 1F, 1.5F, 1F, block, sky, texel);
                // The game clamps each adjusted colour to the texture's range.
                for (int c = 0; c < 3; c++) colours[(sky * 16 + block) * 3 + c] = Math.max(0F, Math.min(1F, texel.get(c)));
            }
        }
    }

    /** One texel's colour, as "block 15 sky 0: 1.000 0.900 0.800". */
    public String describe(int block, int sky) {
        int at = (sky * 16 + block) * 3;
        return String.format("block %d sky %d: %.3f %.3f %.3f", block, sky, colours[at], colours[at + 1], colours[at + 2]);
    }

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
