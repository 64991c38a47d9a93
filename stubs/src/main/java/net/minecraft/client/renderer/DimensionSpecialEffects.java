// Stand-in for Minecraft's DimensionSpecialEffects: a dimension's sky, clouds, fog colour and lightmap tweaks.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public abstract class DimensionSpecialEffects {
    private static final DimensionSpecialEffects OVERWORLD = new OverworldEffects();

    // The stand-in reads none of these settings: the game's own sky and clouds are not drawn.
    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
                                   boolean constantAmbientLight) {
    }

    /** The effects registered for the type's effects id, or the plain overworld ones. */
    public static DimensionSpecialEffects forType(DimensionType type) {
        DimensionSpecialEffects effects = RegisterDimensionSpecialEffectsEvent.get(type.effectsLocation());
        return effects != null ? effects : OVERWORLD;
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int y);

    /** True when these effects drew the clouds themselves. */
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack pose, double camX, double camY,
                                double camZ, Matrix4f modelView, Matrix4f projection) {
        return false;
    }

    /** True when these effects drew the sky themselves. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelView, Camera camera,
                             Matrix4f projection, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker,
                                     float skyLight, int pixelX, int pixelY, Vector3f colors) {
    }

    public enum SkyType {
        NONE, NORMAL, END
    }

    public static class OverworldEffects extends DimensionSpecialEffects {
        public OverworldEffects() {
            super(192, true, SkyType.NORMAL, false, false);
        }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
            return fogColor.scale(brightness);
        }

        @Override
        public boolean isFoggyAt(int x, int y) {
            return false;
        }
    }
}
