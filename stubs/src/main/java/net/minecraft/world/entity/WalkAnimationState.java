// Stand-in for Minecraft's WalkAnimationState: how fast a creature's legs swing.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /** Eases the swing speed toward the target, then advances the swing. */
    public void update(float target, float factor) {
        speed += (target - speed) * factor;
        position += speed;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }
}
