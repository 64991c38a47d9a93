// Stand-in for Minecraft's GlConst: the OpenGL constant the mod passes to RenderSystem.clear.
package com.mojang.blaze3d.platform;

public final class GlConst {
    public static final int GL_DEPTH_BUFFER_BIT = 256;

    private GlConst() {}
}
