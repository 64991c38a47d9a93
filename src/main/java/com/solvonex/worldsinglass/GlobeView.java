package com.solvonex.worldsinglass;

import com.solvonex.worldsinglass.net.GlobeNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Server side of being inside a globe: remembers which globe a player is in,
 * sends them the world around that globe and the players and mobs near it,
 * relays knocks, and times the dive in and out.
 */
public final class GlobeView {
    /**
     * Static helpers only; all state lives in the static maps below and in player persistent data.
     */
    private GlobeView() {
    }

    /** Persistent-data key: the globe we are standing in, while we do. */
    static final String GLOBE_KEY = "worldsinglass:globe";

    /** The box of blocks captured around the globe: {@code RADIUS} to each
     *  side, {@code BELOW} under it and {@code ABOVE} over it. */
    private static final int RADIUS = 16;
    private static final int BELOW = 6;
    private static final int ABOVE = 16;

    /** How long the zoom into a globe plays out. */
    public static final int DIVE_TICKS = 12;

    /**
     * Writes the mark that outsideLevel, sendView and sendPlayers read back: "Dim" as a resource
     * location, "Pos" as a packed BlockPos, "Id" as the globe id.
     */
    static void rememberGlobe(ServerPlayer player, ServerLevel outside, BlockPos globePos, int id) {
        var mark = new CompoundTag();
        mark.putString("Dim", outside.dimension().location().toString());
        mark.putLong("Pos", globePos.asLong());
        mark.putInt("Id", id);
        player.getPersistentData().put(GLOBE_KEY, mark);
    }

    static void forgetGlobe(ServerPlayer player) {
        player.getPersistentData().remove(GLOBE_KEY);
    }

    /** Every player inside globe {@code id}'s space right now. */
    static List<ServerPlayer> occupants(MinecraftServer server, int id) {
        // Scans every player in the globe space and keeps those whose position maps to this id, so
        // the cost grows with everyone in the space.
        var out = new ArrayList<ServerPlayer>();
        var space = server.getLevel(GlobeSpace.LEVEL);
        // If the space level isn't loaded, nobody is inside.
        if (space == null) return out;
        for (var p : space.players()) {
            if (GlobeSpace.idAt(server, p.blockPosition()) == id) out.add(p);
        }
        return out;
    }

    /** Refresh the outside view of everyone living in globe {@code id}. */
    static void refreshOccupants(MinecraftServer server, int id) {
        for (var p : occupants(server, id)) sendView(p);
    }

    /** Relay one of the globe's events to everyone living in it. */
    static void notifyOccupants(MinecraftServer server, int id, int event, GlobeKind kind) {
        for (var p : occupants(server, id)) {
            GlobeNetwork.send(p, new GlobeNetwork.GlobeEvent(event, kind.ordinal()));
        }
    }

    /** Send the player the view of the world around the globe they are in,
     *  plus the views around the globes enclosing that one as backdrops. */
    static void sendView(ServerPlayer player) {
        // With no mark this is an empty compound, which outsideLevel rejects because it lacks
        // "Pos".
        var mark = player.getPersistentData().getCompound(GLOBE_KEY);
        var level = outsideLevel(player.server, mark);
        if (level == null) return;

        var view = captureView(player.server, level, BlockPos.of(mark.getLong("Pos")),
            mark.getInt("Id"));
        if (view == null) return;

        // Walk the stack of enclosing globes from its end; the first one that
        // can't be captured ends the chain.
        var outer = player.getPersistentData().getList(GlobeSpace.OUTER_KEY, Tag.TAG_COMPOUND);
        var backdrops = new ListTag();
        // Index 0 is the outermost globe (GlobeWakeUp wakes there), so this goes from the nearest
        // enclosing globe outward. A gap drops every layer beyond it, not just that one.
        for (int i = outer.size() - 1; i >= 0; i--) {
            var m = outer.getCompound(i);
            var lvl = outsideLevel(player.server, m);
            var layer = lvl == null ? null
                : captureView(player.server, lvl, BlockPos.of(m.getLong("Pos")), m.getInt("Id"));
            if (layer == null) break;
            backdrops.add(layer);
        }
        if (!backdrops.isEmpty()) view.put("Backdrops", backdrops);

        GlobeNetwork.send(player, new GlobeNetwork.OutsideView(view));
    }

    /** Capture one globe's view: its layout plus the box of world around it —
     *  palette cells read from server blocks, per-voxel light — and every
     *  other globe standing among them with its snapshot. Null if the globe
     *  is gone. */
    @Nullable
    private static CompoundTag captureView(MinecraftServer server, ServerLevel level,
                                           BlockPos globePos, int id) {
        // Also the existence check: anything other than a GlobeBlock at the position means the
        // globe is gone.
        var globeState = level.getBlockState(globePos);
        if (!(globeState.getBlock() instanceof GlobeBlock globeBlock)) return null;
        var saved = GlobeSavedData.get(server);
        var entry = saved.get(id);
        // A globe without a saved entry falls back to its kind's default layout.
        var layout = MiniatureLayout.of(globeBlock.kind(), entry == null ? null : entry.snapshot());

        var view = new CompoundTag();
        view.putLong("GlobePos", globePos.asLong());
        view.putInt("Kind", globeBlock.kind().ordinal());
        view.putInt("Phase", saved.phaseOf(id));
        view.putInt("Season", saved.seasonOf(id));
        view.putInt("Turns", GlobeBlock.quarterTurns(globeState.getValue(GlobeBlock.FACING)));
        view.putInt("Display", globeState.getValue(GlobeBlock.DISPLAY).scale);

        // The shape of the inside and how the miniature is laid out.
        view.putLong("InteriorMin", GlobeSpace.interiorMin(server, id).asLong());
        view.putInt("SpaceSize", saved.sizeOf(id));
        view.putFloat("Cell", layout.cell());
        view.putInt("Scale", layout.scale());
        view.putDouble("CenterX", layout.center().x);
        view.putDouble("CenterY", layout.center().y);
        view.putDouble("CenterZ", layout.center().z);
        view.putDouble("PivotX", layout.pivot().x);
        view.putDouble("PivotY", layout.pivot().y);
        view.putDouble("PivotZ", layout.pivot().z);

        var min = globePos.offset(-RADIUS, -BELOW, -RADIUS);
        // With RADIUS 16, BELOW 6 and ABOVE 16 the box is 33 × 23 × 33, which is 25,047 cells,
        // light bytes and block reads per capture.
        int sx = RADIUS * 2 + 1, sy = BELOW + ABOVE + 1, sz = sx;
        var palette = new ListTag();
        var seen = new HashMap<BlockState, Integer>();
        var cells = new int[sx * sy * sz];
        var light = new byte[cells.length];
        var scan = new BlockPos.MutableBlockPos();
        // Running index i = (y * sz + z) * sx + x. litFromNeighbours and the receiver rely on this
        // x-fastest, then z, then y order.
        int i = 0;
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++, i++) {
                    scan.set(min.getX() + x, min.getY() + y, min.getZ() + z);
                    var state = level.getBlockState(scan);
                    // Palette indices follow first appearance, so each distinct state is written
                    // once and cells hold only its index.
                    cells[i] = seen.computeIfAbsent(state, s -> {
                        palette.add(NbtUtils.writeBlockState(s));
                        return palette.size() - 1;
                    });
                    // Sky and block light packed into one nibble each.
                    light[i] = (byte) ((level.getBrightness(LightLayer.SKY, scan) << 4)
                        | level.getBrightness(LightLayer.BLOCK, scan));
                }
            }
        }
        // Blocks such as full solid ones usually report 0 light of their own. Taking the neighbour
        // maximum gives their faces the light of the air beside them.
        light = litFromNeighbours(light, sx, sy, sz);

        // Every other globe sitting among these blocks, with its snapshot.
        var subGlobes = new ListTag();
        // Second pass over the same box. It skips the globe being captured, unassigned globes (id
        // < 0) and ids without saved data.
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    scan.set(min.getX() + x, min.getY() + y, min.getZ() + z);
                    if (scan.equals(globePos)) continue;
                    if (!(level.getBlockEntity(scan) instanceof GlobeBlockEntity neighbour)
                        || neighbour.globeId() < 0) continue;
                    var nEntry = saved.get(neighbour.globeId());
                    if (nEntry == null) continue;
                    var g = new CompoundTag();
                    g.putLong("Pos", scan.asLong());
                    g.putInt("Phase", saved.phaseOf(neighbour.globeId()));
                    g.putInt("Season", saved.seasonOf(neighbour.globeId()));
                    g.put("Snapshot", nEntry.snapshot().toTag());
                    subGlobes.add(g);
                }
            }
        }
        view.put("Globes", subGlobes);

        view.putLong("Origin", min.asLong());
        view.putIntArray("Size", new int[] {sx, sy, sz});
        view.put("Palette", palette);
        view.putIntArray("Cells", cells);
        view.putByteArray("Light", light);
        return view;
    }

    /** Each voxel takes the brightest sky and block light found in itself
     *  and its six neighbours. */
    private static byte[] litFromNeighbours(byte[] light, int sx, int sy, int sz) {
        // Writes into a fresh array so each voxel sees only unspread values. Updating in place
        // would carry light further along the scan direction.
        var lit = new byte[light.length];
        // The first offset is the voxel itself.
        int[][] neighbours = {{0, 0, 0}, {1, 0, 0}, {-1, 0, 0},
            {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    int sky = 0, blk = 0;
                    for (var n : neighbours) {
                        int nx = x + n[0], ny = y + n[1], nz = z + n[2];
                        // Neighbours outside the box are skipped, so edge voxels compare fewer
                        // values.
                        if (nx < 0 || ny < 0 || nz < 0 || nx >= sx || ny >= sy || nz >= sz) continue;
                        // The mask undoes sign extension. Without it 0xF7 (-9) would shift to a
                        // negative sky value.
                        int packed = light[((ny * sz + nz) * sx) + nx] & 0xFF;
                        sky = Math.max(sky, packed >> 4);
                        blk = Math.max(blk, packed & 0xF);
                    }
                    lit[((y * sz + z) * sx) + x] = (byte) ((sky << 4) | blk);
                }
            }
        }
        return lit;
    }

    private static void sendPlayers(ServerPlayer player) {
        var mark = player.getPersistentData().getCompound(GLOBE_KEY);
        var level = outsideLevel(player.server, mark);
        if (level == null) return;

        var globePos = BlockPos.of(mark.getLong("Pos"));
        var list = new ListTag();
        for (var p : level.players()) {
            if (p == player) continue;
            // Only players within 20 blocks of the globe's centre, compared squared.
            if (p.distanceToSqr(globePos.getCenter()) > 20.0 * 20.0) continue;

            var entry = new CompoundTag();
            entry.putUUID("Id", p.getUUID());
            entry.putString("Name", p.getGameProfile().getName());
            entry.putDouble("X", p.getX());
            entry.putDouble("Y", p.getY());
            entry.putDouble("Z", p.getZ());
            entry.putFloat("Yaw", p.getYRot());
            entry.putFloat("Pitch", p.getXRot());
            entry.putFloat("Head", p.getYHeadRot());
            entry.putFloat("Body", p.yBodyRot);
            entry.putBoolean("Crouch", p.isCrouching());
            list.add(entry);
        }
        var payload = new CompoundTag();
        payload.put("Players", list);
        // The mobs around the real globe ride along with the avatars.
        payload.put("Mobs", GlobeSpace.entityTags(level,
            new AABB(globePos).inflate(18.0, 16.0, 18.0), globePos));
        GlobeNetwork.send(player, new GlobeNetwork.OutsidePlayers(payload));
    }

    @Nullable
    private static ServerLevel outsideLevel(MinecraftServer server, CompoundTag mark) {
        // A mark without "Pos" yields null even if its dimension is valid.
        var id = ResourceLocation.tryParse(mark.getString("Dim"));
        if (id == null || !mark.contains("Pos")) return null;
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    // --- Knocking ------------------------------------------------------

    private static final int KNOCK_COOLDOWN = 6;
    /**
     * Globe id to the server tick of its last accepted knock. Entries are only removed by clear().
     */
    private static final Map<Integer, Integer> lastKnock = new HashMap<>();

    /** Knock on a globe: heard inside as well, at most once per cooldown. */
    static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().isClientSide() || event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof GlobeBlockEntity globe)
            || !(event.getLevel() instanceof ServerLevel level)) return;
        int id = globe.globeId();
        int now = level.getServer().getTickCount();
        // Unassigned globes (id < 0) are ignored. The default of -100 lets a globe's first knock
        // through.
        if (id < 0 || now - lastKnock.getOrDefault(id, -100) < KNOCK_COOLDOWN) return;
        // The cooldown starts even if nobody is inside.
        lastKnock.put(id, now);
        // "Knock knock" only counts when someone is inside to hear it.
        if (event.getEntity() instanceof ServerPlayer knocker
            && !occupants(level.getServer(), id).isEmpty()) {
            GlobeAdvancements.award(knocker, "knock_knock");
        }
        // Play the knock on the block and relay it to those inside.
        level.blockEvent(event.getPos(), globe.getBlockState().getBlock(), GlobeBlock.EVENT_KNOCK, 0);
        notifyOccupants(level.getServer(), id, GlobeNetwork.GlobeEvent.KNOCKED, globe.kind());
    }

    /** Play an event on the player's globe block outside, as if triggered
     *  there, and relay it to those inside. False if the globe is gone. */
    static boolean emulateFromOutside(ServerPlayer player, int event) {
        var mark = player.getPersistentData().getCompound(GLOBE_KEY);
        var level = outsideLevel(player.server, mark);
        if (level == null) return false;
        var pos = BlockPos.of(mark.getLong("Pos"));
        if (!(level.getBlockEntity(pos) instanceof GlobeBlockEntity globe)
            || !(level.getBlockState(pos).getBlock() instanceof GlobeBlock block)) return false;
        // A shake plays the shake block event and every other event plays the knock.
        level.blockEvent(pos, block,
                event == GlobeNetwork.GlobeEvent.SHAKEN ? GlobeBlock.EVENT_SHAKE : GlobeBlock.EVENT_KNOCK, 0);
        notifyOccupants(player.server, globe.globeId(), event, block.kind());
        return true;
    }

    // --- Diving inside -------------------------------------------------

    private record Transit(boolean in, ServerLevel level, BlockPos globePos, int due) {
    }

    private static final Map<UUID, Transit> transits = new HashMap<>();

    /** Start the zoom into a globe; the player is moved inside once it ends. */
    static void startEntering(ServerPlayer player, ServerLevel level, BlockPos globePos, GlobeKind kind) {
        // Only one pending transit per player. A start while one is due is ignored, so entering
        // and leaving never overlap.
        if (transits.containsKey(player.getUUID())) return;
        // Stored immutably because it is read DIVE_TICKS later, and the caller may pass a mutable
        // position.
        transits.put(player.getUUID(), new Transit(true, level, globePos.immutable(), player.server.getTickCount() + DIVE_TICKS));
        GlobeNetwork.send(player, new GlobeNetwork.GlobeEvent(GlobeNetwork.GlobeEvent.DIVE_IN, kind.ordinal()));
    }

    static void startLeaving(ServerPlayer player) {
        if (transits.containsKey(player.getUUID())) return;
        // Level and position stay null; tick reads them only when in is true.
        transits.put(player.getUUID(), new Transit(false, null, null, player.server.getTickCount() + DIVE_TICKS));
        GlobeNetwork.send(player, new GlobeNetwork.GlobeEvent(GlobeNetwork.GlobeEvent.DIVE_OUT, 0));
    }

    /** Finish due entering/leaving transits and keep the outside view of
     *  everyone inside a globe up to date. */
    static void tick(MinecraftServer server) {
        int now = server.getTickCount();
        var it = transits.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            var transit = entry.getValue();
            // Due DIVE_TICKS (12) ticks after the start.
            if (now < transit.due()) continue;
            // Removed before the player lookup, so a transit finishes exactly once, even for a
            // player who has logged out.
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) continue;
            // If the globe has gone by the time entering is due, the player is not moved. ARRIVED
            // is still sent after either branch.
            if (transit.in()
                && transit.level().getBlockEntity(transit.globePos()) instanceof GlobeBlockEntity globe) {
                GlobeSpace.enter(player, globe);
            } else if (!transit.in()) {
                GlobeSpace.leave(player);
            }
            GlobeNetwork.send(player, new GlobeNetwork.GlobeEvent(GlobeNetwork.GlobeEvent.ARRIVED, 0));
        }

        // Players and mobs outside every 4 ticks, the block view every 100.
        var level = server.getLevel(GlobeSpace.LEVEL);
        if (level == null) return;
        for (var player : level.players()) {
            // Players in the space without a mark get no updates.
            if (!player.getPersistentData().contains(GLOBE_KEY)) continue;
            // At 20 ticks a second, players and mobs go out five times a second and the block view
            // every five seconds.
            if (now % 4 == 0) sendPlayers(player);
            if (now % 100 == 0) sendView(player);
        }
    }

    /**
     * The maps are static and survive a server stop. This drops pending transits and knock times.
     */
    static void clear() {
        transits.clear();
        lastKnock.clear();
    }
}
