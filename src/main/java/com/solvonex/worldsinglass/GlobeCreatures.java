/*
 * Moves creatures between a globe's interior and the player's world: releasing a bucketed creature
 * into a random water source inside the globe, scooping a random bucketable creature out into the
 * held bucket, and carrying leashed mobs along when the player changes place. The two globe
 * operations first resolve the shared globe level and the globe's ID, and stop if the level is
 * absent or the globe is unlinked (ID below zero). Water lookup and catching are both bounded by
 * the interior minimum and the size kept in the saved data.
 */
package com.solvonex.worldsinglass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Bucketable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Creature stock flows between a globe and the player's world. */
public final class GlobeCreatures {
    private GlobeCreatures() {}

    /** Puts a bucketed fish into the globe's water. */
    static void releaseFish(ServerPlayer player, InteractionHand hand, ItemStack stack, GlobeBlockEntity globe) {
        // Items that are not mob buckets return silently, unlike the missing-water cases below,
        // which tell the player.
        if (!(stack.getItem() instanceof MobBucketItem bucket)) {
            return;
        }
        MinecraftServer server = player.server;
        ServerLevel level = server.getLevel(GlobeSpace.LEVEL);
        if (level == null || globe.globeId() < 0) {
            player.displayClientMessage(Component.translatable("worldsinglass.creatures.no_water"), true);
            return;
        }
        BlockPos water = findWater(server, level, globe.globeId());
        if (water == null) {
            player.displayClientMessage(Component.translatable("worldsinglass.creatures.no_water"), true);
            return;
        }
        // This vanilla mob-bucket hook spawns the bucket's creature in the given level at the
        // given position, here the chosen water block inside the globe.
        bucket.checkExtraContent(player, level, stack, water);
        player.level().playSound(null, globe.getBlockPos(), SoundEvents.BUCKET_EMPTY_FISH,
                SoundSource.BLOCKS, 1.0F, 1.4F);
        // Creative players keep the filled bucket; everyone else gets a water bucket back, not an
        // empty one.
        if (!player.getAbilities().instabuild) {
            player.setItemInHand(hand, new ItemStack(Items.WATER_BUCKET));
        }
        GlobeAdvancements.award(player, "something_fishy");
        GlobeSpace.refreshSnapshot(server, globe.globeId());
    }

    /** Scoops a fish out of the globe into an empty bucket. True if a fish was scooped. */
    static boolean catchFish(ServerPlayer player, InteractionHand hand, GlobeBlockEntity globe) {
        MinecraftServer server = player.server;
        ServerLevel level = server.getLevel(GlobeSpace.LEVEL);
        if (level == null || globe.globeId() < 0) {
            return false;
        }
        GlobeSavedData data = GlobeSavedData.get(server);
        // Any living Bucketable entity in the interior box counts, not only fish.
        List<Entity> fish = level.getEntities((Entity) null,
                GlobeSpace.spaceBox(GlobeSpace.interiorMin(server, globe.globeId()), data.sizeOf(globe.globeId())),
                e -> e instanceof Bucketable && e.isAlive());
        if (fish.isEmpty()) {
            return false;
        }
        Entity caught = fish.get(level.random.nextInt(fish.size()));
        Bucketable bucketable = (Bucketable) caught;
        ItemStack filled = bucketable.getBucketItemStack();
        // The creature's data is written onto the stack before the entity is discarded, so
        // releasing it later can restore it.
        bucketable.saveToBucketTag(filled);
        caught.discard();
        player.level().playSound(null, globe.getBlockPos(), bucketable.getPickupSound(),
                SoundSource.BLOCKS, 1.0F, 1.3F);
        // The false flag leaves creative stack handling at its default; with a stack of several
        // buckets, only one is used up for the filled result.
        player.setItemInHand(hand, ItemUtils.createFilledResult(
                player.getItemInHand(hand), player, filled, false));
        return true;
    }

    /**
     * A random water source block inside the globe's interior, preferring ones with water above.
     * Collects at most 4000 candidates.
     */
    @Nullable
    private static BlockPos findWater(MinecraftServer server, ServerLevel level, int id) {
        GlobeSavedData data = GlobeSavedData.get(server);
        GlobeKind kind = data.kindOf(id);
        int size = data.sizeOf(id);
        List<BlockPos> under = new ArrayList<>();
        List<BlockPos> any = new ArrayList<>();
        GlobeSpace.forEachBlock(level, GlobeSpace.interiorMin(server, id), size, (x, y, z, state, pos) -> {
            // The 4000 cap only stops collecting; the scan still visits every block, and blocks
            // outside the kind's shape are skipped.
            if (any.size() >= 4000 || !kind.inside(x, y, z, size)
                    || !state.is(Blocks.WATER) || !state.getFluidState().isSource()) {
                return;
            }
            // immutable() keeps a fixed copy, so the list stays valid even if the visitor reuses
            // one mutable position.
            any.add(pos.immutable());
            if (level.getBlockState(pos.above()).is(Blocks.WATER)) {
                under.add(pos.immutable());
            }
        });
        // With 12 sources, 3 of them under water, the pick comes from those 3; with none under
        // water it comes from all 12; with no sources the result is null.
        List<BlockPos> from = under.isEmpty() ? any : under;
        return from.isEmpty() ? null : from.get(level.random.nextInt(from.size()));
    }

    /** The mobs within ten blocks that the player currently leads. */
    static List<Mob> leashedTo(ServerPlayer player) {
        // Only mobs whose leash holder is this exact player, inside the player's box grown by ten
        // blocks on every side.
        return player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(10.0),
                mob -> mob.getLeashHolder() == player);
    }

    /**
     * Hands the mobs over at the player's new location — same world teleports in place,
     * another world carries them through, and the leash is reattached.
     */
    static boolean bringAlong(List<Mob> mobs, ServerPlayer player) {
        boolean any = false;
        ServerLevel target = player.serverLevel();
        Vec3 pos = player.position();
        for (Mob mob : mobs) {
            if (!mob.isAlive()) {
                continue;
            }
            Entity moved;
            // Same level keeps the same entity; across levels changeDimension may return a new
            // entity or null, which the instanceof check below skips.
            if (mob.level() == target) {
                mob.teleportTo(pos.x, pos.y, pos.z);
                moved = mob;
            } else {
                moved = mob.changeDimension(new DimensionTransition(
                        target, pos, Vec3.ZERO, mob.getYRot(), mob.getXRot(),
                        DimensionTransition.DO_NOTHING));
            }
            if (moved instanceof Mob arrived) {
                // Dead mobs were skipped above, so only arrivals are leashed back and counted.
                arrived.setLeashedTo(player, true);
                any = true;
            }
        }
        return any;
    }
}
