// Stand-in for NeoForge's EntityRenderersEvent: mod-bus registration of renderers; block entity providers are kept for the dispatcher.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import org.jetbrains.annotations.Nullable;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

        public RegisterRenderers() {
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            // Kept in a static map read through provider, where NeoForge hands the provider to
            // BlockEntityRenderers.register.
            PROVIDERS.put(type, provider);
        }

        /** The provider registered for the type, read by BlockEntityRenderDispatcher. */
        @Nullable
        public static BlockEntityRendererProvider<?> provider(BlockEntityType<?> type) {
            return PROVIDERS.get(type);
        }
    }
}
