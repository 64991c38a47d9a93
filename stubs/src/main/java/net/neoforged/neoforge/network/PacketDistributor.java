// Stand-in for NeoForge's PacketDistributor: sends payloads to a player or to the server.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.send(payload, NetworkRegistry.Flow.CLIENTBOUND);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.send(payload, NetworkRegistry.Flow.SERVERBOUND);
    }
}
