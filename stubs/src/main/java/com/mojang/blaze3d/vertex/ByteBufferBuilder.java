// Stand-in for Minecraft's ByteBufferBuilder: the native memory under a BufferBuilder; nothing is stored here.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}
