package com.solvonex.worldsinglass;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Awards the mod's advancements from code; each has criteria that only code grants. */
public final class GlobeAdvancements {
    private GlobeAdvancements() {}

    /** Grants every criterion of worldsinglass:name, when the server has that advancement. */
    public static void award(ServerPlayer player, String name) {
        AdvancementHolder advancement = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath(WorldsInGlassMod.MODID, name));
        if (advancement == null) {
            return;
        }
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(advancement, criterion);
        }
    }
}
