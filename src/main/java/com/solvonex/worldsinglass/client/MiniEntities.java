/*
 * Keeps client-side copies of the entities listed for a globe snapshot and draws them smoothly
 * between updates. update matches each NBT entry to a Mini by its sent id. It creates the entity
 * when the id is new or its type changed, applies the looks NBT or the player pose, and moves the
 * easing window forward. Entries missing from the list drop their Mini. render runs per frame: it
 * ticks each entity once per game tick, interpolates position and rotations from the previous to
 * the current target over four ticks, and draws it with shadows turned off.
 */
package com.solvonex.worldsinglass.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client copies of captured entities, eased from their previous to their latest sent position over four ticks. New
 * entries snap into place instead of gliding; the walking animation follows the horizontal distance covered.
 */
public final class MiniEntities {
    /**
     * One tracked entity: the p fields hold where the easing starts and the c fields where it
     * ends, for position, body yaw and head yaw; updatedAt is the game time at which the current
     * target arrived.
     */
    private static final class Mini {
        final Entity entity;
        double px, py, pz, cx, cy, cz;
        float pBody, cBody, pHead, cHead;
        long updatedAt;
        /**
         * Starts at -1 so render ticks the entity on its first frame.
         */
        long lastTick = -1;
        /**
         * The last looks NBT applied; update compares the incoming L tag against it so unchanged
         * data isn't loaded again.
         */
        net.minecraft.nbt.CompoundTag looks = new net.minecraft.nbt.CompoundTag();

        Mini(Entity entity) {
            this.entity = entity;
        }

        /** 0..1 through the four-tick easing window at the given time. */
        float progress(long now, float partialTick) {
            // Example: updated at tick 100 and drawn at tick 102 with partial 0.5 gives 2.5 / 4 =
            // 0.625; from tick 104 on it stays at 1.
            return Mth.clamp((now - updatedAt + partialTick) / 4f, 0f, 1f);
        }

        void moveTo(net.minecraft.nbt.CompoundTag entry, long now, boolean snap) {
            // The new start is wherever the old easing had reached at this tick, so a target that
            // arrives mid-glide continues from the current spot; with snap, start and target are
            // both the sent values, so a new entity appears in place.
            float p = progress(now, 0f);
            px = snap ? entry.getFloat("X") : Mth.lerp(p, px, cx);
            py = snap ? entry.getFloat("Y") : Mth.lerp(p, py, cy);
            pz = snap ? entry.getFloat("Z") : Mth.lerp(p, pz, cz);
            pBody = snap ? entry.getFloat("B") : Mth.rotLerp(p, pBody, cBody);
            pHead = snap ? entry.getFloat("H") : Mth.rotLerp(p, pHead, cHead);
            cx = entry.getFloat("X");
            cy = entry.getFloat("Y");
            cz = entry.getFloat("Z");
            cBody = entry.getFloat("B");
            cHead = entry.getFloat("H");
            updatedAt = now;
        }

        void tick(long now) {
            lastTick = now;
            entity.tickCount++;
            if (!(entity instanceof LivingEntity living)) return;
            // Horizontal distance of the window divided by four ticks gives blocks per tick; y is
            // left out, so rising or falling doesn't move the legs.
            float speed = (float) Math.sqrt((cx - px) * (cx - px) + (cz - pz) * (cz - pz)) / 4f;
            // Once the easing window has passed, the entity stands still.
            if (progress(now, 0f) >= 1f) speed = 0f;
            // Example: a 0.5-block move gives speed 0.125 and an animation speed of 0.5; moves of
            // one block or more are capped at 1.
            living.walkAnimation.update(Math.min(speed * 4f, 1f), 0.4f);
        }
    }

    // Keyed by the sent entity id.
    private final java.util.Map<Integer, Mini> minis = new java.util.HashMap<>();

    /**
     * Checking containsKey first means an unknown or unparsable id yields null rather than
     * whatever get returns for a missing key.
     */
    private static EntityType<?> typeOf(String id) {
        net.minecraft.resources.ResourceLocation key = net.minecraft.resources.ResourceLocation.tryParse(id);
        return key != null && net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.containsKey(key)
                ? net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(key) : null;
    }

    /**
     * Builds a RemotePlayer for an entry carrying a UUID under P, using the connection's profile
     * for that UUID when known and otherwise a bare profile named by N; returns null outside a
     * client level or without a UUID.
     */
    private static Entity tinyPlayer(net.minecraft.nbt.CompoundTag entry, net.minecraft.world.level.Level level) {
        if (!(level instanceof net.minecraft.client.multiplayer.ClientLevel clientLevel) || !entry.hasUUID("P")) return null;
        java.util.UUID id = entry.getUUID("P");
        net.minecraft.client.multiplayer.PlayerInfo info = Minecraft.getInstance().getConnection() == null
                ? null : Minecraft.getInstance().getConnection().getPlayerInfo(id);
        return new net.minecraft.client.player.RemotePlayer(clientLevel,
                info != null ? info.getProfile() : new com.mojang.authlib.GameProfile(id, entry.getString("N")));
    }

    public void update(net.minecraft.nbt.ListTag entries, net.minecraft.world.level.Level level) {
        // Game time is the clock for the easing window, the same clock render reads.
        long now = level.getGameTime();
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int i = 0; i < entries.size(); i++) {
            net.minecraft.nbt.CompoundTag entry = entries.getCompound(i);
            int id = entry.getInt("I");
            EntityType<?> type = typeOf(entry.getString("T"));
            Mini mini = minis.get(id);
            net.minecraft.nbt.CompoundTag looks = entry.getCompound("L");
            // A different type under the same id counts as a new entity, so the old one is
            // replaced rather than reloaded.
            boolean spawned = mini == null || mini.entity.getType() != type;
            if (spawned) {
                Entity e = type == EntityType.PLAYER ? tinyPlayer(entry, level)
                        : type == null ? null : type.create(level);
                // Entries whose type is unknown or can't be created are skipped and are not marked
                // seen, so any earlier Mini under that id is dropped too.
                if (e == null) continue;
                mini = new Mini(e);
                minis.put(id, mini);
            }
            if (mini.entity instanceof net.minecraft.client.player.RemotePlayer player) {
                // Players are only posed and moved; their looks come from the profile.
                player.setPose(entry.getBoolean("C") ? net.minecraft.world.entity.Pose.CROUCHING
                        : net.minecraft.world.entity.Pose.STANDING);
                // xRotO is set to the new pitch so the renderer has no old pitch to blend from.
                player.setXRot(entry.getFloat("Xr"));
                player.xRotO = player.getXRot();
                mini.moveTo(entry, now, spawned);
                seen.add(id);
                continue;
            }
            // Looks NBT is applied only when new or changed; an empty tag is recorded but loads
            // nothing.
            if (spawned || !looks.equals(mini.looks)) {
                mini.looks = looks;
                if (!looks.isEmpty()) mini.entity.load(looks);
            }
            mini.moveTo(entry, now, spawned);
            // The water flag is private; set it by name as it was sent.
            net.neoforged.fml.util.ObfuscationReflectionHelper.setPrivateValue(Entity.class, mini.entity,
                    entry.getBoolean("W"), "wasTouchingWater");
            seen.add(id);
        }
        // Ids absent from this list lose their Mini, so entities that left the capture stop being
        // drawn.
        minis.keySet().retainAll(seen);
    }

    /** Ticks each entity once per game tick, then draws it at its eased position without shadows. */
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, float partialTick,
                       net.minecraft.world.level.Level level) {
        if (minis.isEmpty()) return;
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        long now = level.getGameTime();
        // Shadows are off for the miniature and restored from the options in finally, so an
        // exception while drawing doesn't leave them off for the real world.
        dispatcher.setRenderShadow(false);
        try {
            for (Mini mini : minis.values()) {
                // Ticking follows game time, not frames: several frames within one tick tick the
                // entity once, keeping tickCount and the walk animation at game speed.
                if (mini.lastTick != now) mini.tick(now);
                float t = mini.progress(now, partialTick);
                double x = Mth.lerp(t, mini.px, mini.cx);
                double y = Mth.lerp(t, mini.py, mini.cy);
                double z = Mth.lerp(t, mini.pz, mini.cz);
                float body = Mth.rotLerp(t, mini.pBody, mini.cBody);
                float head = Mth.rotLerp(t, mini.pHead, mini.cHead);
                Entity entity = mini.entity;
                // Position and rotations, including the old-value fields, all get the eased values
                // so the renderer's own partial-tick interpolation yields the same pose.
                entity.setPos(x, y, z);
                entity.setYRot(body);
                entity.yRotO = body;
                if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
                    living.yBodyRotO = body;
                    living.yBodyRot = body;
                    living.yHeadRotO = head;
                    living.yHeadRot = head;
                }
                dispatcher.render(entity, x, y, z, body, partialTick, poseStack, buffers, light);
            }
        } finally {
            dispatcher.setRenderShadow(Minecraft.getInstance().options.entityShadows().get());
        }
    }
}
