// Stand-in for Minecraft's RenderType: a named way of drawing (format, mode, GL state); draws are tallied under its name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class RenderType extends RenderStateShard {
    /** One instance per name and texture, as the game keeps its texture-keyed types. */
    private static final Map<String, RenderType> BY_TEXTURE = new HashMap<>();
    @Nullable
    private static RenderType active;

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    /**
     * crumbling and sort are ignored here, unlike the game, which keeps them to decide crumbling
     * overlays and vertex sorting on upload.
     */
    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling,
                         boolean sort, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean crumbling, boolean sort, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, crumbling, sort, state::setup, state::clear);
    }

    static RenderType textured(String name, @Nullable ResourceLocation texture, VertexFormat format) {
        return BY_TEXTURE.computeIfAbsent(name + " " + texture, key -> {
            CompositeState.CompositeStateBuilder state = CompositeState.builder();
            if (texture != null) state.setTextureState(new TextureStateShard(texture, false, false));
            // Every type built here carries at most a texture shard, so setting it up selects no
            // shader, blending or lightmap, unlike the game's entity, text and gui types.
            return create(name, format, VertexFormat.Mode.QUADS, 1536, false, true, state.createCompositeState(true));
        });
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return textured("entity_translucent", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entityShadow(ResourceLocation texture) {
        return textured("entity_shadow", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType text(ResourceLocation texture) {
        return textured("text", texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP);
    }

    public static RenderType textSeeThrough(ResourceLocation texture) {
        return textured("text_see_through", texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP);
    }

    public static RenderType textPolygonOffset(ResourceLocation texture) {
        return textured("text_polygon_offset", texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP);
    }

    public static RenderType gui() {
        return textured("gui", null, DefaultVertexFormat.POSITION_COLOR);
    }

    public int bufferSize() {
        return bufferSize;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    @Override
    public void setupRenderState() {
        super.setupRenderState();
        active = this;
    }

    @Override
    public void clearRenderState() {
        super.clearRenderState();
        active = null;
    }

    /** The type whose state is set up now; draws made meanwhile are tallied under it. */
    @Nullable
    public static RenderType active() {
        return active;
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        void setup() {
            shards.forEach(RenderStateShard::setupRenderState);
        }

        void clear() {
            shards.forEach(RenderStateShard::clearRenderState);
        }

        public static class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            /**
             * Shards are kept in call order and a repeated kind is added again, where the game's
             * builder keeps one slot per kind and sets them up in a fixed order.
             */
            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setTextureState(TextureStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setTransparencyState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setLightmapState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setOverlayState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard shard) {
                return add(shard);
            }

            /**
             * The outline flag is ignored in this stub, unlike the game, which uses it to mark
             * whether the type affects entity outlines.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}
