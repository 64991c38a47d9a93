/*
 * Keeps withers out of the globe dimension by cancelling their entity-join event. A newly spawned
 * wither is replaced by dropped skulls and soul sand at its position, and nearby players get an
 * action-bar message. A wither that comes back with saved chunks is only cancelled, with no drops
 * and no message.
 */
package com.solvonex.worldsinglass;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Entity rules for the globe dimension.
 */
public final class GlobeRules {
    private GlobeRules() {
    }

    static void onEntityJoin(EntityJoinLevelEvent event) {
        // Withers are not allowed in the globe dimension; a freshly built one drops its parts instead.
        if (event.getEntity() instanceof WitherBoss wither
                && event.getLevel() instanceof ServerLevel level
                && level.dimension() == GlobeSpace.LEVEL) {
            event.setCanceled(true);
            // Withers loaded from disk are removed without dropping anything.
            if (event.loadedFromDisk()) {
                return;
            }
            // Three skulls and four soul sand are what a wither is built from, so building one
            // here gives its parts back.
            for (ItemStack part : new ItemStack[]{
                    new ItemStack(Items.WITHER_SKELETON_SKULL, 3),
                    new ItemStack(Items.SOUL_SAND, 4)}) {
                level.addFreshEntity(new ItemEntity(level, wither.getX(),
                        wither.getY() + 0.5, wither.getZ(), part));
            }
            for (ServerPlayer player : level.players()) {
                // 1024 is 32 squared, so this tests a 32-block radius without taking a square
                // root.
                if (player.distanceToSqr(wither) < 1024.0) {
                    player.displayClientMessage(
                            Component.translatable("worldsinglass.message.no_wither"), true);
                }
            }
        }
    }
}
