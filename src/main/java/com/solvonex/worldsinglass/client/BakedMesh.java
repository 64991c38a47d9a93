package com.solvonex.worldsinglass.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/**
 * A mesh baked once onto GPU {@link VertexBuffer}s, one per {@link RenderType}.
 *
 * <p>Built by running the emitter into a recording {@link MultiBufferSource}, then, per {@link RenderType},
 * building each builder into a {@link MeshData} that is uploaded into a static {@link VertexBuffer}.
 * Drawing sets up each type's own render state, binds the buffer and calls {@code drawWithShader}.
 */
final class BakedMesh implements AutoCloseable {

    /** One uploaded buffer per render type, in insertion order. */
    private final Map<RenderType, VertexBuffer> buffers = new LinkedHashMap<>();

    private BakedMesh() {}

    /** Runs {@code emit} against recording buffers and bakes the result. */
    static BakedMesh bake(Consumer<MultiBufferSource> emit) {
        Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        Map<RenderType, ByteBufferBuilder> memory = new LinkedHashMap<>();
        // The recorder creates one builder per render type the first time that type is requested.
        // Its byte memory is tracked separately so it can be freed after building.
        MultiBufferSource recorder = type -> builders.computeIfAbsent(type, t -> {
            ByteBufferBuilder bytes = new ByteBufferBuilder(t.bufferSize());
            memory.put(t, bytes);
            return new BufferBuilder(bytes, t.mode(), t.format());
        });
        emit.accept(recorder);

        BakedMesh mesh = new BakedMesh();
        builders.forEach((type, builder) -> {
            MeshData data = builder.build();
            // build() gives null for a type that received no vertices. Such types get no buffer,
            // so isEmpty() is true when the emitter wrote nothing.
            if (data != null) {
                VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
                buffer.bind();
                buffer.upload(data);
                VertexBuffer.unbind();
                mesh.buffers.put(type, buffer);
            }
            // Memory is closed for every recorded type, including ones skipped as empty, once its
            // data has been uploaded or dropped.
            memory.get(type).close();
        });
        return mesh;
    }

    boolean isEmpty() {
        return buffers.isEmpty();
    }

    // Reused scratch matrix so a draw call does not allocate a new Matrix4f.
    private static final Matrix4f SCRATCH_MODEL_VIEW = new Matrix4f();

    /** Draws every buffer under {@code pose}, clearing each type's render state after. */
    void draw(Matrix4f pose) {
        if (buffers.isEmpty()) return;
        // The scratch matrix is static and shared by every mesh, so the result is only valid until
        // the next draw call.
        Matrix4f modelView = SCRATCH_MODEL_VIEW.set(RenderSystem.getModelViewMatrix()).mul(pose);
        Matrix4f proj = RenderSystem.getProjectionMatrix();
        for (Map.Entry<RenderType, VertexBuffer> entry : buffers.entrySet()) {
            RenderType type = entry.getKey();
            VertexBuffer buffer = entry.getValue();
            type.setupRenderState();
            buffer.bind();
            // The shader is read after setupRenderState(), which selects this type's shader, so
            // the setup has to come first.
            buffer.drawWithShader(modelView, proj, RenderSystem.getShader());
            VertexBuffer.unbind();
            type.clearRenderState();
        }
    }

    @Override
    public void close() {
        // Clearing the map after closing makes any later draw() a no-op.
        buffers.values().forEach(VertexBuffer::close);
        buffers.clear();
    }
}
