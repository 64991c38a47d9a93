// Stand-in for Minecraft's BufferBuilder: collects one batch of vertices; here it counts them and keeps the last position.
package com.mojang.blaze3d.vertex;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final Vector3f last = new Vector3f();
    private int vertices;

    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        last.set(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float nx, float ny, float nz) {
        return this;
    }

    public int vertexCount() {
        return vertices;
    }

    /** Where the last vertex landed after its pose: shows the transforms are applied. */
    public Vector3f lastVertex() {
        return last;
    }

    /** The finished batch, or null when nothing was added, as in the game. */
    @Nullable
    public MeshData build() {
        return vertices == 0 ? null : new MeshData(vertices, mode, format);
    }
}
