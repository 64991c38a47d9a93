// Stand-in for Minecraft's BufferUploader: draws built meshes; here every draw is tallied by what drew it.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;

public final class BufferUploader {
    /** Vertices drawn since the last reset, by render type name, or shader name outside a render type. */
    private static final Map<String, Integer> DRAWN = new LinkedHashMap<>();

    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {
        record(mesh.vertexCount());
    }

    public static void record(int vertices) {
        RenderType type = RenderType.active();
        String label = type != null ? type.toString()
                : RenderSystem.getShader() != null ? RenderSystem.getShader().getName() : "unknown";
        DRAWN.merge(label, vertices, Integer::sum);
    }

    public static Map<String, Integer> drawn() {
        return DRAWN;
    }

    public static void resetDrawn() {
        DRAWN.clear();
    }
}
