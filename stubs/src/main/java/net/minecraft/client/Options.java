// Stand-in for Minecraft's Options: the player's settings that drawing reads.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>(true);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Boolean> entityShadows() {
        return entityShadows;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    /** In chunks. */
    public int getEffectiveRenderDistance() {
        // Here this is the player's setting alone, unlike the game, which caps it by a distance
        // the server sends.
        return renderDistance.get();
    }
}
