package com.solvonex.worldsinglass;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Dying inside a globe space: the player wakes up beside the outermost globe
 * they were in, and keeps their inventory and experience.
 */
public final class GlobeWakeUp {
    private GlobeWakeUp() {
    }

    private static final String WAKE_KEY = "worldsinglass:wake_up";
    private static final String KEPT_KEY = "worldsinglass:kept";

    /** Death inside a globe space: remember where to wake up and, unless
     *  keepInventory already does it, keep the inventory and experience. */
    static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().dimension() != GlobeSpace.LEVEL) return;
        var data = player.getPersistentData();
        var stack = data.getList(GlobeSpace.OUTER_KEY, Tag.TAG_COMPOUND);
        // The wake-up target is the outermost globe of the stack, or the globe itself when it
        // isn't nested.
        var target = !stack.isEmpty() ? stack.getCompound(0) : data.getCompound(GlobeView.GLOBE_KEY);
        // Copied so the saved target stays the same after forgetWayBack runs.
        if (target.contains("Pos")) data.put(WAKE_KEY, target.copy());
        GlobeSpace.forgetWayBack(player);

        // With keepInventory on, the game already keeps everything. No snapshot is taken and drops
        // are not cancelled.
        if (!player.serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            // Snapshot for the clone; the death drops are cancelled outright.
            var kept = new CompoundTag();
            kept.put("Items", player.getInventory().save(new ListTag()));
            kept.putInt("Level", player.experienceLevel);
            kept.putFloat("Progress", player.experienceProgress);
            kept.putInt("Total", player.totalExperience);
            data.put(KEPT_KEY, kept);
        }
    }

    /** No item drops when the inventory was kept. */
    static void onDrops(LivingDropsEvent event) {
        // KEPT_KEY on the dying player is what marks a death whose drops must vanish. Without the
        // cancel, items would be both dropped and restored.
        if (!(event.getEntity() instanceof ServerPlayer player)
            || !player.getPersistentData().contains(KEPT_KEY)) return;
        event.setCanceled(true);
    }

    /** No experience orbs either. */
    static void onExperience(LivingExperienceDropEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
            || !player.getPersistentData().contains(KEPT_KEY)) return;
        event.setCanceled(true);
    }

    /** Carry the wake-up spot and the kept inventory and experience over to
     *  the respawned player. */
    static void onClone(PlayerEvent.Clone event) {
        var old = event.getOriginal().getPersistentData();
        // Clone also fires on returning from the End, where nothing should be carried.
        if (event.isWasDeath() && old.contains(WAKE_KEY)) {
            event.getEntity().getPersistentData().put(WAKE_KEY, old.getCompound(WAKE_KEY).copy());
        }
        if (event.isWasDeath() && old.contains(KEPT_KEY)) {
            var kept = old.getCompound(KEPT_KEY);
            event.getEntity().getInventory().load(kept.getList("Items", Tag.TAG_COMPOUND));
            event.getEntity().experienceLevel = kept.getInt("Level");
            event.getEntity().experienceProgress = kept.getFloat("Progress");
            event.getEntity().totalExperience = kept.getInt("Total");
        }
    }

    static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.isEndConquered()) return; // leaving the End is not a death
        var mark = player.getPersistentData().getCompound(WAKE_KEY);
        // Removed before any check, so a wake-up that fails here is not retried on a later
        // respawn.
        player.getPersistentData().remove(WAKE_KEY);
        if (!mark.contains("Pos")) return; // never died in a globe: normal spawn

        var id = ResourceLocation.tryParse(mark.getString("Dim"));
        var level = id == null ? null
            : player.server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        // An unknown or unloaded dimension leaves the normal respawn point in place.
        if (level == null) return;
        var globe = BlockPos.of(mark.getLong("Pos"));
        var spot = besideGlobe(level, globe);
        if (spot == null) return;
        // Centred on the block; the Y is the top of the floor block.
        player.teleportTo(level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
            player.getYRot(), player.getXRot());
        BlockState state = level.getBlockState(globe);
        // If the globe block has gone, a generic name is used.
        var shown = state.getBlock() instanceof GlobeBlock g
            ? g.getName() : Component.translatable("worldsinglass.message.the_globe");
        player.displayClientMessage(
            Component.translatable("worldsinglass.message.woke_up", shown), false);
    }

    /** A spot with a sturdy floor and two free blocks near the globe,
     *  searched in growing rings; null if there is none. */
    @Nullable
    private static BlockPos besideGlobe(ServerLevel level, BlockPos globe) {
        // Rings 1–4 around the globe, preferring the same height, then one block down, one up, two
        // down and two up. At most 480 candidates are checked, and corners are checked twice.
        for (int r = 1; r <= 4; r++) {
            for (int dy : new int[] {0, -1, 1, -2, 2}) {
                for (var side : Direction.Plane.HORIZONTAL) {
                    for (int along = -r; along <= r; along++) {
                        var feet = globe.relative(side, r).relative(side.getClockWise(), along).above(dy);
                        // Needs a floor with a sturdy top face and no collision at the feet or
                        // head.
                        if (level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)
                            && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                            && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()) {
                            return feet;
                        }
                    }
                }
            }
        }
        return null;
    }
}
