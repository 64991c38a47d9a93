// Stand-in for Minecraft's FogRenderer: fog setup; no fog means a fog that starts beyond anything drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

public final class FogRenderer {
    private FogRenderer() {}

    public static void setupNoFog() {
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
    }
}
