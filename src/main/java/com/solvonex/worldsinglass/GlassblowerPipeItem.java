/*
 * Grows the world of a clicked globe block to the next larger entry in GlobeSpace.SIZES that does
 * not pass GlobeSpace.MAX_SIZE. On the server it makes sure the globe has an id, reads the current
 * size from GlobeSavedData, resizes through GlobeSpace and refreshes the block's display size.
 * Only then does it spend one durability and show the new edge length on the action bar.
 */
package com.solvonex.worldsinglass;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Blows a globe's world one size larger, up to the largest size. */
public class GlassblowerPipeItem extends Item {
    public GlassblowerPipeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof GlobeBlockEntity globe)) {
            return InteractionResult.PASS;
        }
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            // A client-side player, or no player at all, gets a sided success without any change;
            // the resize runs only in the server-side call, which has a ServerPlayer.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        MinecraftServer server = player.server;
        // The id must exist before the size can be looked up, so this runs first even for a globe
        // that was never filled.
        int id = globe.ensureGlobe(server);
        int size = GlobeSavedData.get(server).sizeOf(id);
        // The next size up; a globe already at MAX_SIZE has none and stays as it is.
        int next = GlobeSpace.SIZES.stream().filter(s -> s > size && s <= GlobeSpace.MAX_SIZE).findFirst().orElse(size);
        // A globe already at the cap returns FAIL, so the pipe loses no durability and nothing is
        // resized.
        if (next == size) {
            return InteractionResult.FAIL;
        }
        GlobeSpace.resize(server, id, next);
        // This runs after the resize so that the block's displayed size reads the new value.
        globe.updateDisplaySize();
        context.getItemInHand().hurtAndBreak(1, player, LivingEntity.getSlotForHand(context.getHand()));
        player.displayClientMessage(Component.translatable("worldsinglass.size.done", next + "×" + next + "×" + next), true);
        return InteractionResult.CONSUME;
    }
}
