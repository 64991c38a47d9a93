package com.solvonex.worldsinglass;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The block entity of a globe. It holds the ID of the globe's linked world, a cached
 * snapshot of that world's blocks, and the time of day, season and name mirrored from
 * the world's saved data, and syncs them to clients.
 */
public class GlobeBlockEntity extends BlockEntity {
    /**
     * -1 means the globe has no linked world yet; every server path checks for a negative ID
     * before touching saved data.
     */
    private int globeId = -1;
    @Nullable
    private GlobeSnapshot snapshot;
    /**
     * Starts at 0. pullSnapshot copies only when the entry's version differs, so an entry still at
     * version 0 is never copied.
     */
    private long snapshotVersion;
    // When set, the next update packet carries the full globe data. Cleared once such a packet
    // is built (`getUpdatePacket`).
    private boolean blocksChanged = true;
    /**
     * The last entity frame version this globe announced; a different frame version triggers a
     * send.
     */
    private long entityVersion;
    @Nullable
    private ListTag entities;
    // Render cache slot for the client.
    public Object renderState;
    /** {@code gameTime} of a shake in progress, or {@code Long.MIN_VALUE}. */
    public long shakeStart = Long.MIN_VALUE;
    // Time of day and season, mirrored from the world's saved data and synced to clients.
    private int phase;
    private int season;
    // The globe's own name, synced so a labeled globe shows it to everyone who can see it.
    @Nullable
    private Component name;

    public GlobeBlockEntity(BlockPos pos, BlockState state) {
        super(WorldsInGlassMod.GLOBE_BLOCK_ENTITY.get(), pos, state);
    }

    /** The cached blocks (may be stale) — null until the globe has a world and first looks. */
    @Nullable
    public GlobeSnapshot getSnapshot() {
        return snapshot;
    }

    public int globeId() {
        return globeId;
    }

    /** The mirrored time of day. */
    public int phase() {
        return phase;
    }

    /** The mirrored season. */
    public int season() {
        return season;
    }

    /** Copies the saved time-of-day and season out of the globe's entry. {@code true} if either moved. */
    boolean pullExtras(MinecraftServer server) {
        GlobeSavedData data = GlobeSavedData.get(server);
        int newPhase = data.phaseOf(globeId);
        int newSeason = data.seasonOf(globeId);
        if (newPhase == phase && newSeason == season) {
            return false;
        }
        this.phase = newPhase;
        this.season = newSeason;
        setChanged();
        return true;
    }

    /** Re-reads the time-of-day and season and refreshes trackers right away if either moved, without waiting for the periodic tick. */
    public void refreshExtras() {
        // Does nothing client-side, where getServer() is null, and does nothing for an unlinked
        // globe.
        if (level == null || level.getServer() == null || globeId < 0) {
            return;
        }
        boolean changed = pullExtras(level.getServer());
        if (changed) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The globe's own name, or null if unnamed. Synced to the client so it shows to everyone.
     */
    @Nullable
    public Component name() {
        return name;
    }

    /** Labels or clears the globe and refreshes trackers right away so the name shows at once. */
    public void setName(@Nullable Component name) {
        this.name = name;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** The kind of the globe's block; snow globe if the block isn't a globe. */
    public GlobeKind kind() {
        return getBlockState().getBlock() instanceof GlobeBlock block ? block.kind() : GlobeKind.SNOW_GLOBE;
    }

    /** Allocates the linked world on first use and records it on this globe; returns the ID. */
    public int ensureGlobe(MinecraftServer server) {
        return ensureGlobe(server, false);
    }

    /** As {@link #ensureGlobe(MinecraftServer)}, optionally with the kind's generated starter scene. */
    public int ensureGlobe(MinecraftServer server, boolean generateScene) {
        // Allocates only once. After this the ID stays fixed, so repeated calls return the same
        // world.
        if (globeId < 0) {
            globeId = GlobeSpace.create(server, kind(), generateScene);
            // Fills snapshot and extras before setChanged, so the first save already carries them.
            pullSnapshot(server);
            pullExtras(server);
            setChanged();
            // Trackers may already hold this globe unlinked, so the next packet carries it whole
            // and goes out now.
            blocksChanged = true;
            if (level != null) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        return globeId;
    }

    /** Copies the world entry's blocks out to the cache when the world has changed since last seen. */
    private boolean pullSnapshot(MinecraftServer server) {
        GlobeSavedData.Entry entry = GlobeSavedData.get(server).get(globeId);
        // No entry, or one already copied, leaves the cache and blocksChanged untouched.
        if (entry == null || entry.version() == snapshotVersion) {
            return false;
        }
        snapshot = entry.snapshot();
        snapshotVersion = entry.version();
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, GlobeBlockEntity globe) {
        MinecraftServer server = level.getServer();
        if (globe.globeId < 0 || server == null) {
            return;
        }
        // Marks the world as seen by this globe.
        GlobeSpace.markSeen(server, globe.globeId);

        boolean send = false;

        // Entity frames are checked every tick; a new frame version triggers a block-update send.
        GlobeSpace.EntityFrame frame = GlobeSpace.entityFrame(globe.globeId);
        if (frame != null && frame.version() != globe.entityVersion) {
            globe.entityVersion = frame.version();
            send = true;
        }

        // The slow stuff: staleness and size are checked once a second.
        if (Math.floorMod(level.getGameTime() + pos.asLong(), 20) == 0) {
            if (globe.pullSnapshot(server)) {
                // Makes the next update packet carry the full snapshot rather than just the
                // extras.
                globe.blocksChanged = true;
                globe.setChanged();
                send = true;
            }
            if (globe.pullExtras(server)) {
                send = true;
            }
            globe.updateDisplaySize();
        }
        if (send) {
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Re-seats the DISPLAY blockstate so the globe's size is what you see: shrink the world and the
     * glass dome shrinks with it.
     */
    void updateDisplaySize() {
        if (globeId < 0 || level == null || level.getServer() == null) {
            return;
        }
        BlockState state = getBlockState();
        if (!state.hasProperty(GlobeBlock.DISPLAY)) {
            return; // blocks without a DISPLAY property have nothing to size
        }
        DisplaySize wanted = DisplaySize.forGlobeSize(
                GlobeSavedData.get(level.getServer()).sizeOf(globeId));
        if (state.getValue(GlobeBlock.DISPLAY) != wanted) {
            // Neighbours and clients are updated, so the resized block is seen at once.
            level.setBlock(worldPosition, state.setValue(GlobeBlock.DISPLAY, wanted), Block.UPDATE_ALL);
        }
    }

    /** Returns the entity list last received for the renderer and clears it, so each update is read once. */
    @Nullable
    public ListTag takeEntityUpdate() {
        // Returns null when no new list has arrived since the last call.
        ListTag update = entities;
        entities = null;
        return update;
    }

    // ── Persistence & syncing ─────

    /** Shared scheme: reads what {@link #writeGlobe} wrote, plus the synced entity list. */
    private void readGlobe(CompoundTag tag) {
        // Each group is read only when present, so an extras-only packet keeps the cached snapshot
        // and ID.
        if (tag.contains("GlobeId")) {
            globeId = tag.getInt("GlobeId");
        }
        if (tag.contains("Snapshot")) {
            snapshot = GlobeSnapshot.fromTag(tag.getCompound("Snapshot"));
            snapshotVersion = tag.getLong("SnapshotVersion");
        }
        if (tag.contains("Entities")) {
            entities = tag.getList("Entities", Tag.TAG_COMPOUND);
        }
        // Phase marks the extras group. Its presence also resets the name, which becomes null when
        // Name is absent or when no level is set yet.
        if (tag.contains("Phase")) {
            phase = tag.getInt("Phase");
            season = tag.getInt("Season");
            name = tag.contains("Name") && level != null
                    ? parseCustomNameSafe(tag.getString("Name"), level.registryAccess())
                    : null;
        }
    }

    /** Shared scheme: one tag for the disk, for the globe data component on the ItemStack, and for syncing. */
    private CompoundTag writeGlobe(CompoundTag tag) {
        if (globeId >= 0) {
            tag.putInt("GlobeId", globeId);
        }
        if (snapshot != null) {
            tag.put("Snapshot", snapshot.toTag());
            tag.putLong("SnapshotVersion", snapshotVersion);
        }
        writeExtras(tag);
        return tag;
    }

    /** The cheap slice — time of day, season, and name — for a tick where the world itself hasn't moved. */
    private void writeExtras(CompoundTag tag) {
        tag.putInt("Phase", phase);
        tag.putInt("Season", season);
        // The name is left out while no level is set, since its JSON needs the registries.
        if (name != null && level != null) {
            tag.putString("Name", Component.Serializer.toJson(name, level.registryAccess()));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        readGlobe(tag);
        // On disk, CustomName replaces whatever readGlobe set for the name.
        if (tag.contains("CustomName")) { // disk format of the name
            name = parseCustomNameSafe(tag.getString("CustomName"), registries);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        writeGlobe(tag);
        if (name != null) {
            tag.putString("CustomName", Component.Serializer.toJson(name, registries));
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (globeId >= 0) {
            // Only a linked globe puts its data on the item stack, so an unlinked globe drops as a
            // plain item.
            components.set(WorldsInGlassMod.GLOBE_DATA.get(), CustomData.of(writeGlobe(new CompoundTag())));
        }
        // The name rides on the stack as its custom name.
        if (name != null) {
            components.set(DataComponents.CUSTOM_NAME, name);
        }
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput components) {
        super.applyImplicitComponents(components);
        CustomData data = components.get(WorldsInGlassMod.GLOBE_DATA.get());
        if (data != null) {
            readGlobe(data.copyTag());
        }
        // Always overwrites the name, clearing it when the stack has no custom name.
        name = components.get(DataComponents.CUSTOM_NAME);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // These keys travel as components, so they are stripped from the stack's block entity tag
        // to avoid holding them twice.
        tag.remove("GlobeId");
        tag.remove("Snapshot");
        tag.remove("SnapshotVersion");
        tag.remove("Phase");
        tag.remove("Season");
        tag.remove("Name");
        tag.remove("CustomName");
    }

    // The initial sync to a tracker carries everything, entities included.
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = writeGlobe(new CompoundTag());
        GlobeSpace.EntityFrame frame = GlobeSpace.entityFrame(globeId);
        if (frame != null) {
            tag.put("Entities", frame.entities());
        }
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        readGlobe(tag);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Every packet carries the extras and the current entity list. The full globe data only
        // joins when it has changed since the last send.
        return ClientboundBlockEntityDataPacket.create(this, (be, registries) -> {
            CompoundTag tag = new CompoundTag();
            // The flag is cleared when this tag is built, so only the first packet after a change
            // carries the snapshot.
            if (blocksChanged) {
                writeGlobe(tag);
                blocksChanged = false;
            } else {
                writeExtras(tag);
            }
            GlobeSpace.EntityFrame frame = GlobeSpace.entityFrame(globeId);
            if (frame != null) {
                // The entity list is sent every time; the client keeps it until takeEntityUpdate
                // reads it.
                tag.put("Entities", frame.entities());
            }
            return tag;
        });
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
            HolderLookup.Provider registries) {
        // Packets are read with the same scheme as the initial sync, so partial tags merge into
        // the cached state.
        readGlobe(packet.getTag());
    }

}
