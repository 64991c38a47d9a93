// Stand-in for Minecraft's MeshData: a built batch of vertices, ready to draw or upload.
package com.mojang.blaze3d.vertex;

public record MeshData(int vertexCount, VertexFormat.Mode mode, VertexFormat format) implements AutoCloseable {
    @Override
    public void close() {
    }
}
