// Stand-in for Minecraft's RenderStateShard: one named piece of GL state a render type sets up and clears.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.resources.ResourceLocation;

public class RenderStateShard {
    private static final Runnable NOTHING = () -> {};
    protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_CULL_SHADER =
            new ShaderStateShard(new ShaderInstance("rendertype_entity_translucent_cull"));
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY =
            new RenderStateShard("translucent_transparency", RenderSystem::enableBlend, RenderSystem::disableBlend);
    /**
     * The lightmap and overlay shards do nothing in this stub, where the game turns the lightmap
     * and overlay textures on and off.
     */
    protected static final RenderStateShard LIGHTMAP = new RenderStateShard("lightmap", NOTHING, NOTHING);
    protected static final RenderStateShard OVERLAY = new RenderStateShard("overlay", NOTHING, NOTHING);
    protected static final RenderStateShard COLOR_WRITE =
            new RenderStateShard("color_write", () -> RenderSystem.depthMask(false), () -> RenderSystem.depthMask(true));

    protected final String name;
    private final Runnable setup;
    private final Runnable clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
        this.setup = setup;
        this.clear = clear;
    }

    public void setupRenderState() {
        setup.run();
    }

    public void clearRenderState() {
        clear.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(ShaderInstance shader) {
            super("shader " + shader, () -> RenderSystem.setShader(() -> shader), NOTHING);
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Nothing is bound and blur and mipmap are ignored here, unlike the game, which binds
            // the texture and sets its filtering.
            super("texture " + texture, NOTHING, NOTHING);
        }
    }
}
