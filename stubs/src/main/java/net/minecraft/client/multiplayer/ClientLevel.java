// Stand-in for Minecraft's ClientLevel: the client's copy of a world; its sounds are printed and particles recorded.
package net.minecraft.client.multiplayer;

import host.Trace;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final GameRules gameRules = new GameRules();

    public ClientLevel(ResourceKey<Level> dimension, DimensionType type) {
        super(dimension, type, true);
    }

    public void addPlayer(AbstractClientPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    @Override
    public GameRules getGameRules() {
        return gameRules;
    }

    /**
     * Empty here, unlike the game, which marks the changed block for redrawing.
     */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** A block event from the server runs here at once, if the block is still there. */
    @Override
    public void blockEvent(BlockPos pos, Block block, int type, int data) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, type, data);
    }

    /** Only the local player's own sounds play straight away; others come from the server. */
    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (except != null && except == Minecraft.getInstance().player) {
            playLocalSound(x, y, z, sound, source, volume, pitch, false);
        }
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean delayed) {
        // The delayed flag is ignored and the sound is only printed, unlike the game, which can
        // hold a sound back by distance.
        Trace.line(String.format("[client] sound %s at %.2f %.2f %.2f %s volume %.2f pitch %.2f",
                sound, x, y, z, source.name().toLowerCase(), volume, pitch));
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Recorded only, unlike the game, which hands the particle to the level renderer to spawn.
        Trace.record(String.format("particle %s %.2f %.2f %.2f %.3f %.3f %.3f", particle, x, y, z, dx, dy, dz));
    }
}
