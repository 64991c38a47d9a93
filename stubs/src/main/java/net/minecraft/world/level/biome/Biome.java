// Stand-in for Minecraft's Biome: the one plain biome every world here has.
package net.minecraft.world.level.biome;

public final class Biome {
    public static final Biome PLAINS = new Biome(0x91BD59, 0x77AB2F, 0x3F76E4);

    public final int grassColor;
    public final int foliageColor;
    public final int waterColor;

    private Biome(int grassColor, int foliageColor, int waterColor) {
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
        this.waterColor = waterColor;
    }
}
