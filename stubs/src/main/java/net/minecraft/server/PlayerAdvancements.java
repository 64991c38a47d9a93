// Stand-in for Minecraft's PlayerAdvancements: one player's progress, announced when an advancement completes.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value().criteria()));
    }

    /** Grants one criterion; true when it was new. Completing the advancement is announced. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        // Completion is only traced here, every time; the game checks the announceAdvancements
        // rule before announcing and also grants the advancement's rewards.
        if (!wasDone && p.isDone()) {
            host.Trace.line("[advancement] " + player.getGameProfile().getName() + " has made the advancement ["
                    + advancement.value().title().getString() + "] (" + advancement.id() + ")");
        }
        return true;
    }

    public void copyFrom(PlayerAdvancements other) {
        progress.putAll(other.progress);
    }
}
