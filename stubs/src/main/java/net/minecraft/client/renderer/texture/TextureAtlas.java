// Stand-in for Minecraft's TextureAtlas: sprites stitched into one texture; here each new sprite takes the next cell of a 32x32 grid.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int CELLS = 32;

    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int cell = sprites.size() % (CELLS * CELLS);
            float u0 = (float) (cell % CELLS) / CELLS, v0 = (float) (cell / CELLS) / CELLS;
            return new TextureAtlasSprite(n, u0, u0 + 1f / CELLS, v0, v0 + 1f / CELLS);
        });
    }
}
