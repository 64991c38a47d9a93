// Stand-in for Minecraft's Camera: where the view is, by default at the local player's eyes.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Camera {
    @Nullable
    private Vec3 position;

    public Vec3 getPosition() {
        if (position != null) return position;
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null ? player.getEyePosition() : Vec3.ZERO;
    }

    /** Pins the camera somewhere; null makes it follow the local player again. */
    public void setPosition(@Nullable Vec3 position) {
        this.position = position;
    }

    public float getYRot() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null ? player.getYRot() : 0;
    }

    public float getXRot() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null ? player.getXRot() : 0;
    }

    /**
     * Only the fluid at the camera's block decides, and powder snow is never reported, unlike the
     * game's camera.
     */
    public FogType getFluidInCamera() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return FogType.NONE;
        FluidState fluid = level.getFluidState(BlockPos.containing(getPosition()));
        if (fluid.isEmpty()) return FogType.NONE;
        return fluid.getType().isSame(Fluids.LAVA) ? FogType.LAVA : FogType.WATER;
    }
}
