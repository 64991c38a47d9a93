package com.solvonex.worldsinglass;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * The globe's item: a {@link BlockItem} that knows its kind and describes
 * its contents in the tooltip.
 */
public class GlobeItem extends BlockItem {

    // -- The Shift lesson ----------------------------------------------------

    /** Whether Shift is held; always false unless replaced on the client. */
    public static BooleanSupplier shiftDown = () -> false;

    private final GlobeKind kind;

    public GlobeItem(GlobeBlock block, Properties properties) {
        super(block, properties);
        // The kind always comes from the block, so item and block agree.
        this.kind = block.kind();
    }

    public GlobeKind kind() {
        return kind;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // One key per kind, e.g. worldsinglass.tooltip.snow_globe.
        tooltip.add(Component.translatable("worldsinglass.tooltip." + kind.getName())
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));

        CustomData data = stack.get(WorldsInGlassMod.GLOBE_DATA.get());
        if (data != null) {
            // copyTag returns a copy, so reading it cannot change the stack.
            CompoundTag tag = data.copyTag();
            // A scene that has not been given its own globe yet.
            if (tag.getBoolean("Scene") && !tag.contains("GlobeId")) {
                tooltip.add(Component.translatable("worldsinglass.tooltip.scene")
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
            if (tag.contains("Snapshot")) {
                CompoundTag snapshot = tag.getCompound("Snapshot");
                // A missing or zero Scale counts as 1. Size 16 with Scale 2 shows 32×32×32.
                int size = snapshot.getInt("Size") * Math.max(1, snapshot.getInt("Scale"));
                tooltip.add(Component.translatable("worldsinglass.tooltip.size", size, size, size)
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        }

        // One hint line by default; holding Shift lists how to use the globe.
        if (shiftDown.getAsBoolean()) {
            // Keys are worldsinglass.tooltip.how.<line>, shown in this order.
            for (String line : new String[]{"shake", "enter", "turn", "knock", "more"}) {
                tooltip.add(Component.translatable("worldsinglass.tooltip.how." + line)
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        } else {
            tooltip.add(Component.translatable("worldsinglass.tooltip.shift")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
