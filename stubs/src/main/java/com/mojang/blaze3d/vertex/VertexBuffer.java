// Stand-in for Minecraft's VertexBuffer: a mesh kept on the GPU; drawing it records its vertices as drawn.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    private int vertices;

    public VertexBuffer(Usage usage) {
    }

    public void bind() {
    }

    public static void unbind() {
    }

    public void upload(MeshData mesh) {
        vertices = mesh.vertexCount();
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        BufferUploader.record(vertices);
    }

    @Override
    public void close() {
        vertices = 0;
    }

    public enum Usage {
        STATIC, DYNAMIC
    }
}
