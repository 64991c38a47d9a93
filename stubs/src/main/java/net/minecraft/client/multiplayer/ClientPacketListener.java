// Stand-in for Minecraft's ClientPacketListener: the client's connection, here only its player list.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new HashMap<>();

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    public void addPlayerInfo(PlayerInfo info) {
        players.put(info.getProfile().getId(), info);
    }
}
