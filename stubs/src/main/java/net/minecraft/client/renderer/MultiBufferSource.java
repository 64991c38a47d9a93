// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type; BufferSource counts and draws them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        /** Vertices already drawn by endBatch since the last reset. */
        private final Map<RenderType, Integer> ended = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, t -> new BufferBuilder(new ByteBufferBuilder(t.bufferSize()), t.mode(), t.format()));
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(pending.keySet())) endBatch(type);
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = pending.remove(type);
            MeshData mesh = builder == null ? null : builder.build();
            if (mesh == null) return;
            ended.merge(type, mesh.vertexCount(), Integer::sum);
            type.setupRenderState();
            BufferUploader.drawWithShader(mesh);
            type.clearRenderState();
        }

        /** Vertices received per render type since the last reset, drawn or still waiting. */
        public Map<RenderType, Integer> counts() {
            Map<RenderType, Integer> counts = new LinkedHashMap<>(ended);
            pending.forEach((type, builder) -> counts.merge(type, builder.vertexCount(), Integer::sum));
            counts.values().removeIf(n -> n == 0);
            return counts;
        }

        /** Forgets the counts and drops whatever is still waiting undrawn. */
        public void resetCounts() {
            ended.clear();
            pending.clear();
        }
    }
}
