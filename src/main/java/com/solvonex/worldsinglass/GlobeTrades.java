/*
 * Adds a rare wandering-trader offer that sells a randomly chosen kind of globe for emeralds. The
 * sold item carries only a Scene flag in its globe data, with no globe id.
 */
package com.solvonex.worldsinglass;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

/** Wandering trader offers for scene globes. */
public final class GlobeTrades {
    private GlobeTrades() {}

    /** A globe item flagged as a scene, with no globe id yet. */
    public static ItemStack sceneGlobe(GlobeKind kind) {
        ItemStack stack = new ItemStack(WorldsInGlassMod.GLOBE_ITEMS.get(kind).get());
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Scene", true);
        stack.set(WorldsInGlassMod.GLOBE_DATA.get(), CustomData.of(tag));
        return stack;
    }

    static void onWandererTrades(WandererTradesEvent event) {
        event.getRareTrades().add((villager, random) -> {
            GlobeKind kind = GlobeKind.values()[random.nextInt(GlobeKind.values().length)];
            // The kind is drawn uniformly on each offer, and the price is 10 to 17 emeralds since
            // nextInt(8) yields 0..7. The offer allows one use, gives 5 experience and has a 0.05
            // price multiplier.
            return new MerchantOffer(new ItemCost(Items.EMERALD, 10 + random.nextInt(8)),
                    sceneGlobe(kind), 1, 5, 0.05f);
        });
    }
}
