// Stand-in for Minecraft's SoundType: the sound set of a block's material.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType SNOW = new SoundType("snow");
    public static final SoundType WOOL = new SoundType("wool");

    private final String name;
    /**
     * Only a place sound is held; the game's sound types also carry volume, pitch and break, step,
     * hit and fall sounds.
     */
    private final SoundEvent placeSound;

    public SoundType(String name) {
        this.name = name;
        this.placeSound = new SoundEvent(ResourceLocation.withDefaultNamespace("block." + name + ".place"));
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    @Override
    public String toString() {
        return name;
    }
}
