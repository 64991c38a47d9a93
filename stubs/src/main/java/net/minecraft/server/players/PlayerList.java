// Stand-in for Minecraft's PlayerList: the server's players, and the respawn of a dead one.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Told of each respawned player, so whoever holds the old one can switch. */
    private Consumer<ServerPlayer> onRespawn = player -> {};

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.serverLevel().removeEntity(player);
    }

    public void setRespawnListener(Consumer<ServerPlayer> listener) {
        this.onRespawn = listener;
    }

    /** A new player object at the world spawn, cloned from the dead one through the clone and respawn events. */
    public ServerPlayer respawn(ServerPlayer old) {
        remove(old);
        ServerLevel overworld = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, overworld, old.getGameProfile());
        fresh.restoreFrom(old, false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        BlockPos spawn = overworld.getSharedSpawnPos();
        fresh.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        placeNewPlayer(fresh);
        onRespawn.accept(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }
}
