/*
 * Intercepts use actions aimed at a globe while a Create schematic is held and sends the server an
 * ImportHeld request for the targeted block position instead. Two handlers at HIGHEST priority
 * cover this: onUse handles the interaction key mapping event, and onMouseButton handles raw
 * right-button presses when no screen is open. Both ask schematicHandAimedAtGlobe for the hand and
 * cancel the event once the request is sent.
 */
package com.solvonex.worldsinglass.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;

/**
 * Right-clicking a globe with a Create schematic in hand sends an import request to the server instead of
 * using the item.
 */
@net.neoforged.fml.common.EventBusSubscriber(modid = "worldsinglass", value = Dist.CLIENT)
public final class SchematicClicks {
    private SchematicClicks() {}

    @net.neoforged.bus.api.SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onUse(net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // The use key with the schematic hand aimed at a globe imports instead.
        if (event.isUseItem()
                && schematicHandAimedAtGlobe() == event.getHand()
                && mc.hitResult instanceof net.minecraft.world.phys.BlockHitResult here) {
            // Fires only when the event's hand is the one holding the schematic; the swing is left
            // to the event through setSwingHand.
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.solvonex.worldsinglass.net.GlobeNetwork.ImportHeld(here.getBlockPos()));
            event.setSwingHand(true);
            event.setCanceled(true);
        }
    }

    @net.neoforged.bus.api.SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onMouseButton(net.neoforged.neoforge.client.event.InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Only a right-button press with no screen open counts, so releases and clicks in menus
        // pass through.
        if (event.getButton() != org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT
                || event.getAction() != org.lwjgl.glfw.GLFW.GLFW_PRESS
                || mc.screen != null) return;
        InteractionHand hand = schematicHandAimedAtGlobe();
        if (hand == null || !(mc.hitResult instanceof net.minecraft.world.phys.BlockHitResult here)) return;
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.solvonex.worldsinglass.net.GlobeNetwork.ImportHeld(here.getBlockPos()));
        // The raw mouse event has no swing flag, so the hand is swung directly.
        if (mc.player != null) mc.player.swing(hand);
        event.setCanceled(true);
    }

    private static @org.jetbrains.annotations.Nullable InteractionHand schematicHandAimedAtGlobe() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return null;
        // Null unless the crosshair rests on a block whose block in the client level is a
        // GlobeBlock.
        if (!(mc.hitResult instanceof net.minecraft.world.phys.BlockHitResult here)
                || here.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK
                || !(mc.level.getBlockState(here.getBlockPos()).getBlock() instanceof com.solvonex.worldsinglass.GlobeBlock)) return null;
        // values() lists MAIN_HAND before OFF_HAND, so the main hand wins when both hold a
        // schematic.
        for (InteractionHand hand : InteractionHand.values()) {
            if (com.solvonex.worldsinglass.GlobeImport.isCreateSchematic(mc.player.getItemInHand(hand))) return hand;
        }
        return null;
    }
}
