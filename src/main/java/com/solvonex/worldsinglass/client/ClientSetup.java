/*
 * Registers the client-side renderers: block entity renderers for the globe and shelf block
 * entities, and one custom item renderer shared by the globe items. Both handlers subscribe on the
 * mod event bus and run on the client only.
 */
package com.solvonex.worldsinglass.client;

import com.solvonex.worldsinglass.WorldsInGlassMod;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/** Client renderer registration for globes. */
@EventBusSubscriber(modid = "worldsinglass", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference serves as the renderer provider, called with the renderer
        // context when renderers are created.
        event.registerBlockEntityRenderer(WorldsInGlassMod.GLOBE_BLOCK_ENTITY.get(), GlobeRenderer::new);
        event.registerBlockEntityRenderer(WorldsInGlassMod.SHELF_BLOCK_ENTITY.get(), GlobeShelfRenderer::new);
    }

    /**
     * Routes every globe item through {@link GlobeItemRenderer}.
     */
    @SubscribeEvent
    public static void registerItemRenderers(RegisterClientExtensionsEvent event) {
        // One extension instance covers every item collected from GLOBE_ITEMS, so a new globe item
        // needs no separate registration here.
        event.registerItem(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Each request is delegated to GlobeItemRenderer.get().
                return GlobeItemRenderer.get();
            }
        }, WorldsInGlassMod.GLOBE_ITEMS.values().stream().map(item -> item.get())
                .toArray(Item[]::new));
    }
}
