// Stand-in for Minecraft's Sheets: the render types for drawing block-atlas models outside the chunk meshes.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.renderer.texture.TextureAtlas;

public final class Sheets {
    private Sheets() {}

    /**
     * This stub builds its own texture-only type for each sheet, not the game's entity types.
     */
    public static RenderType solidBlockSheet() {
        return RenderType.textured("entity_solid", TextureAtlas.LOCATION_BLOCKS, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType cutoutBlockSheet() {
        return RenderType.textured("entity_cutout", TextureAtlas.LOCATION_BLOCKS, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType translucentCullBlockSheet() {
        return RenderType.textured("entity_translucent_cull", TextureAtlas.LOCATION_BLOCKS, DefaultVertexFormat.NEW_ENTITY);
    }
}
