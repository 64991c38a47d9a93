// Stand-in for Minecraft's ServerPlayer: the server's player, who moves between worlds, hears messages and dies.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.PlayerAdvancements;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.advancements = new PlayerAdvancements(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType mode) {
        this.gameMode = mode;
        mode.updatePlayerAbilities(getAbilities());
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** Moves the player, into another world if needed. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        if (target != level()) {
            serverLevel().removeEntity(this);
            setLevel(target);
            moveTo(x, y, z, yaw, pitch);
            target.addFreshEntity(this);
        } else {
            moveTo(x, y, z, yaw, pitch);
        }
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        host.Trace.line((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        host.Trace.line("[chat] " + message.getString());
    }

    /**
     * Dies as the game has a player die: the death event, then, unless keepInventory holds, the
     * inventory and experience dropped through their events; then the respawn.
     */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        setHealth(0.0F);
        // The message is always this plain line here; the game builds it from the combat tracker
        // and checks the showDeathMessages rule.
        host.Trace.line("[chat] " + getGameProfile().getName() + " died");
        if (!serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            List<ItemEntity> drops = new ArrayList<>();
            for (int i = 0; i < getInventory().getContainerSize(); i++) {
                ItemStack stack = getInventory().getItem(i);
                if (!stack.isEmpty()) drops.add(new ItemEntity(level(), getX(), getY(), getZ(), stack));
            }
            getInventory().clearContent();
            if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, false)).isCanceled()) {
                drops.forEach(level()::addFreshEntity);
            }
            LivingExperienceDropEvent xp = NeoForge.EVENT_BUS.post(
                    new LivingExperienceDropEvent(this, null, Math.min(experienceLevel * 7, 100)));
            // Experience is only traced; the game spawns experience orbs.
            if (!xp.isCanceled() && xp.getDroppedExperience() > 0) {
                host.Trace.line("experience dropped: " + xp.getDroppedExperience());
            }
        }
        // The respawn happens at once here; in the game it waits for the client's respawn request.
        server.getPlayerList().respawn(this);
    }

    /** Takes over what a dead player keeps: everything under keepInventory, and NeoForge's persisted data. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        // A player who was a spectator keeps nothing here without keepInventory, unlike the game,
        // which also keeps the inventory and experience then.
        if (keepEverything || serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            getInventory().load(old.getInventory().save(new net.minecraft.nbt.ListTag()));
            experienceLevel = old.experienceLevel;
            experienceProgress = old.experienceProgress;
            totalExperience = old.totalExperience;
        }
        if (old.getPersistentData().contains("PlayerPersisted")) {
            getPersistentData().put("PlayerPersisted", old.getPersistentData().getCompound("PlayerPersisted").copy());
        }
        setGameMode(old.gameMode);
        advancements.copyFrom(old.advancements);
    }
}
