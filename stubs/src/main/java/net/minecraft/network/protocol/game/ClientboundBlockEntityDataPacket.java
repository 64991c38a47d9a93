// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's update for clients.
package net.minecraft.network.protocol.game;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    /**
     * The writer always gets RegistryAccess.EMPTY here, where the game passes the registry access
     * of the block entity's level.
     */
    public static ClientboundBlockEntityDataPacket create(BlockEntity be,
                                                          BiFunction<BlockEntity, RegistryAccess, CompoundTag> writer) {
        // The tag is built now, as the game does when it sends the packet.
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(), writer.apply(be, RegistryAccess.EMPTY));
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        return create(be, BlockEntity::getUpdateTag);
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public CompoundTag getTag() {
        return tag;
    }
}
