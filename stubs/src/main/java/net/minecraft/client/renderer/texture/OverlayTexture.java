// Stand-in for Minecraft's OverlayTexture: the packed hurt/white-flash overlay coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u 0, v 10: no red hurt tint and no white flash. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {}
}
