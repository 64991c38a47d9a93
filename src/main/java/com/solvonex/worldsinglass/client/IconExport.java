/*
 * Exports item icons as png files once, then shuts the client down. registerIfAsked adds onRender
 * to the NeoForge event bus only when the export property is set. onRender waits for the first
 * title screen render and reads one item id per line from items.txt in the named folder. For each
 * id it draws the item through GuiGraphics into one shared offscreen target with a 16-unit
 * orthographic projection, reads the color texture back, flips it and writes namespace_path.png.
 * The saved projection and the main render target are restored afterwards, and the client is
 * stopped whether or not the export succeeded.
 */
package com.solvonex.worldsinglass.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Renders each item listed in {@code items.txt} inside the folder given by {@code -Dworldsinglass.exportIcons=<folder>}
 * through the inventory item renderer to a {@code 128x128} png in that folder. Driven by
 * {@code ScreenEvent.Render.Post} on the title screen; renders to an offscreen {@code TextureTarget}, restores the
 * previous projection and stops the game when it is done.
 */
public final class IconExport {
    /**
     * Edge length in pixels of the offscreen target and of every written image; the 0..16
     * orthographic projection spreads one 16-unit item slot over it, so each unit is 8 pixels.
     */
    private static final int SIZE = 128;
    /**
     * Set before any work is done, so the export runs on the first title screen render only, even
     * if it fails; later Post events return at once.
     */
    private static boolean done;

    private IconExport() {}

    /** Only does anything when the export property is given. */
    static void registerIfAsked() {
        if (System.getProperty("worldsinglass.exportIcons") == null) return;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(IconExport::onRender);
    }

    private static void onRender(net.neoforged.neoforge.client.event.ScreenEvent.Render.Post event) {
        if (done || !(event.getScreen() instanceof net.minecraft.client.gui.screens.TitleScreen)) return;
        done = true;

        Minecraft mc = Minecraft.getInstance();
        java.nio.file.Path out = java.nio.file.Path.of(System.getProperty("worldsinglass.exportIcons"));
        try {
            List<String> ids = java.nio.file.Files.readAllLines(out.resolve("items.txt"));
            com.mojang.blaze3d.pipeline.TextureTarget target =
                    new com.mojang.blaze3d.pipeline.TextureTarget(SIZE, SIZE, true, Minecraft.ON_OSX);
            // target.clear applies this color before each item, so every icon starts from the same
            // opaque background.
            target.setClearColor(0.54509807f, 0.54509807f, 0.54509807f, 1f);
            // Captured before the loop because each item replaces the projection; it is restored
            // together with its vertex sorting after all items are written.
            org.joml.Matrix4f savedProjection = RenderSystem.getProjectionMatrix();
            com.mojang.blaze3d.vertex.VertexSorting sorting = RenderSystem.getVertexSorting();
            org.joml.Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();

            for (String line : ids) {
                // Blank lines are skipped and other lines are trimmed; parse throws on an id it
                // can't read, which ends the loop through the catch below.
                if (line.isBlank()) continue;
                net.minecraft.resources.ResourceLocation id =
                        net.minecraft.resources.ResourceLocation.parse(line.trim());
                net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id));
                target.clear(Minecraft.ON_OSX);
                target.bindWrite(true);
                // Maps x and y 0..16 onto the target with y pointing down, as for a GUI slot drawn
                // at 0,0; the -11000 model-view translation puts GUI depth 0 midway between the
                // 1000 and 21000 clip planes.
                RenderSystem.setProjectionMatrix(new org.joml.Matrix4f()
                        .setOrtho(0f, 16f, 16f, 0f, 1000f, 21000f), com.mojang.blaze3d.vertex.VertexSorting.ORTHOGRAPHIC_Z);
                // Pushed and popped around the draw so the shared model-view stack is left as it
                // was; applyModelViewMatrix uploads each change.
                modelViewStack.pushMatrix();
                modelViewStack.translation(0f, 0f, -11000f);
                RenderSystem.applyModelViewMatrix();
                net.minecraft.client.gui.GuiGraphics gui =
                        new net.minecraft.client.gui.GuiGraphics(mc, mc.renderBuffers().bufferSource());
                gui.renderItem(stack, 0, 0);
                // Flushes the buffered item geometry into the bound target before its texture is
                // read back.
                gui.flush();
                modelViewStack.popMatrix();
                RenderSystem.applyModelViewMatrix();
                try (com.mojang.blaze3d.platform.NativeImage image =
                             new com.mojang.blaze3d.platform.NativeImage(SIZE, SIZE, false)) {
                    RenderSystem.bindTexture(target.getColorTextureId());
                    // Reads mip level 0 of the bound color texture; flipY is needed because OpenGL
                    // returns the rows bottom-up.
                    image.downloadTexture(0, false);
                    image.flipY();
                    // Example: the line minecraft:stone is written as minecraft_stone.png in the
                    // export folder.
                    image.writeToFile(out.resolve(id.getNamespace() + "_" + id.getPath() + ".png"));
                }
            }
            target.destroyBuffers();
            RenderSystem.setProjectionMatrix(savedProjection, sorting);
            // Rebinds the main framebuffer so the game's normal render target is active again.
            mc.getMainRenderTarget().bindWrite(true);
            System.out.println("[IconExport] wrote " + ids.size() + " icons to " + out);
        } catch (Exception e) {
            System.out.println("[IconExport] failed: " + e);
            e.printStackTrace();
        }
        // Runs after both success and failure, so an export launch ends the client once the title
        // screen has rendered.
        mc.stop();
    }
}
