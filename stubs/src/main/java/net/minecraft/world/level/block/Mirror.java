// Stand-in for Minecraft's Mirror: reflections of a structure.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that mirrors a block facing this way. */
    public Rotation getRotation(Direction facing) {
        boolean flips = this == LEFT_RIGHT && facing.getAxis() == Direction.Axis.Z
                || this == FRONT_BACK && facing.getAxis() == Direction.Axis.X;
        return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
