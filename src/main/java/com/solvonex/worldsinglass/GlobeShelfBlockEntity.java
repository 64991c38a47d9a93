/*
 * Holds two item stacks for a shelf block and keeps the globe items on it current. Every 40 ticks,
 * at an offset taken from the block position, serverTick() looks up each stack's globe record. If
 * the stored version, phase or season differs from the stack's copy, it rewrites the stack's data.
 * Any change marks the block for saving and pushes the items to clients. Disk saves and client
 * updates both write the items with ContainerHelper.
 */
package com.solvonex.worldsinglass;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Two-slot storage and the holder's freshness loop.  While globes sit on the shelf the server
 * re-reads their records and stamps the latest snapshot version, phase and season into each carried
 * stack, so changes anywhere in the dimension ripple to the worlds on display.
 */
public class GlobeShelfBlockEntity extends BlockEntity {
    /**
     * The list has exactly two entries; an empty slot holds ItemStack.EMPTY, never null, and an
     * index outside 0..1 throws.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(2, ItemStack.EMPTY);

    public GlobeShelfBlockEntity(BlockPos pos, BlockState state) {
        super(WorldsInGlassMod.SHELF_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack get(int slot) {
        return items.get(slot);
    }

    /**
     * The block is resynced on every call, even when the new stack equals the old one.
     */
    public void set(int slot, ItemStack stack) {
        items.set(slot, stack);
        changed();
    }

    /**
     * Changes made through this live list skip changed(), so the caller must mark and sync the
     * block.
     */
    NonNullList<ItemStack> items() {
        return items;
    }

    /**
     * The old and new block states passed here are the same, because only the block entity's data
     * changed.
     */
    private void changed() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                    net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, GlobeShelfBlockEntity shelf) {
        MinecraftServer server = level.getServer();
        // Adding pos.asLong() staggers shelves across different ticks, and floorMod keeps the
        // remainder non-negative when the sum is negative; client levels have no server and stop
        // here.
        if (server == null || Math.floorMod(level.getGameTime() + pos.asLong(), 40) != 0) {
            return;
        }
        boolean changed = false;
        for (ItemStack stack : shelf.items) {
            // The |= operator, unlike ||, still refreshes the second stack after the first one
            // changes.
            changed |= refresh(server, stack);
        }
        if (changed) {
            shelf.changed();
        }
    }

    private static boolean refresh(MinecraftServer server, ItemStack stack) {
        CustomData data = stack.get(WorldsInGlassMod.GLOBE_DATA.get());
        if (data == null || !data.contains("GlobeId")) {
            return false;
        }
        // The tag is a copy, so edits to it take effect only through stack.set() below.
        CompoundTag tag = data.copyTag();
        int id = tag.getInt("GlobeId");
        GlobeSavedData saved = GlobeSavedData.get(server);
        GlobeSavedData.Entry entry = saved.get(id);
        if (entry == null) {
            return false;
        }
        // Missing keys read as 0, so a stack that was never stamped differs from any version of 1
        // or more and is filled on its first pass.
        boolean changed = entry.version() != tag.getLong("SnapshotVersion")
                || saved.phaseOf(id) != tag.getInt("Phase")
                || saved.seasonOf(id) != tag.getInt("Season");
        if (!changed) {
            return false;
        }
        tag.put("Snapshot", entry.snapshot().toTag());
        tag.putLong("SnapshotVersion", entry.version());
        tag.putInt("Phase", saved.phaseOf(id));
        tag.putInt("Season", saved.seasonOf(id));
        stack.set(WorldsInGlassMod.GLOBE_DATA.get(), CustomData.of(tag));
        return true;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first makes slots absent from the tag empty instead of keeping their old
        // stacks.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Passing true writes the item list even when both slots are empty, so a reload still
        // clears them.
        ContainerHelper.saveAllItems(tag, items, true, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ContainerHelper.saveAllItems(tag, items, true, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
