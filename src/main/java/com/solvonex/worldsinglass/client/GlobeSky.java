/*
 * Client sky effects for the globe dimension. They draw a gradient dome, stars, a sun or moon, a
 * star-globe aurora and shooting stars, replace the lightmap, and tint the fog. Each frame look()
 * reads the current kind and phase from OutsideView. colours, daylight and starriness turn that
 * pair into the values the drawing uses. renderSky draws the opaque dome first, then switches to
 * additive blending and batches all glowing billboards into a second draw. Registration adds the
 * effects on the mod bus. Fog listens on the game bus and acts only inside GlobeSpace.LEVEL when
 * the camera is in no fluid.
 */
package com.solvonex.worldsinglass.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.solvonex.worldsinglass.GlobeKind;
import com.solvonex.worldsinglass.GlobeSavedData;
import com.solvonex.worldsinglass.GlobeSpace;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The interior of the glass: an inward dome whose colour follows the globe's day.
 */
public final class GlobeSky extends DimensionSpecialEffects {

    /**
     * The dome is built from LAT rings by LON segments, 12 × 24 = 288 quads per frame.
     */
    private static final int LAT = 12;
    private static final int LON = 24;
    /** Radius of the sky dome. */
    private static final float RADIUS = 100F;

    GlobeSky() {
        // The arguments are cloud height, ground flag, sky type, forced bright lightmap and
        // constant ambient light.
        super(Float.NaN, true, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    /**
     * The dome's zenith and horizon colours for the globe's kind and phase.
     */
    private static float[][] colours(Look look) {
        // Index 0 is the zenith colour and index 1 the horizon colour; any phase but sunset, night
        // or sunrise gets the day colours.
        if (look.kind() == GlobeKind.STAR_GLOBE) {
            // A star globe gets this night palette whatever its phase.
            return new float[][]{{0.02F, 0.03F, 0.10F}, {0.06F, 0.09F, 0.22F}};
        }
        return switch (look.kind()) {
            case NETHER_JAR -> new float[][]{{0.22F, 0.03F, 0.02F}, {0.58F, 0.16F, 0.06F}};
            case STORM_GLOBE -> new float[][]{{0.23F, 0.25F, 0.29F}, {0.38F, 0.40F, 0.44F}};
            case AQUARIUM -> new float[][]{{0.05F, 0.25F, 0.42F}, {0.12F, 0.45F, 0.58F}};
            default -> switch (look.phase()) {
                case GlobeSavedData.PHASE_SUNSET -> new float[][]{{0.24F, 0.25F, 0.55F}, {1.0F, 0.55F, 0.28F}};
                case GlobeSavedData.PHASE_NIGHT -> new float[][]{{0.02F, 0.03F, 0.09F}, {0.07F, 0.09F, 0.20F}};
                case GlobeSavedData.PHASE_SUNRISE -> new float[][]{{0.40F, 0.52F, 0.85F}, {1.0F, 0.74F, 0.55F}};
                default -> new float[][]{{0.45F, 0.65F, 1.0F}, {0.74F, 0.86F, 1.0F}};
            };
        };
    }

    /**
     * How much sunlight the globe's phase gives the room: full for nether jars, aquariums and storm
     * globes, a little for star globes, and otherwise stepped by the phase.
     */
    static float daylight(GlobeKind kind, int phase) {
        if (kind == GlobeKind.STAR_GLOBE) return 0.22F;
        if (kind == GlobeKind.NETHER_JAR || kind == GlobeKind.AQUARIUM || kind == GlobeKind.STORM_GLOBE) {
            return 1F;
        }
        return switch (phase) {
            case GlobeSavedData.PHASE_SUNSET -> 0.68F;
            case GlobeSavedData.PHASE_NIGHT -> 0.22F;
            case GlobeSavedData.PHASE_SUNRISE -> 0.74F;
            default -> 1.0F;
        };
    }

    /** The kind and day phase of the globe the player is inside. */
    private record Look(GlobeKind kind, int phase) {
    }

    /**
     * With no kind reported, the snow globe is assumed; the phase is passed through as OutsideView
     * gives it.
     */
    private static Look look() {
        GlobeKind kind = OutsideView.insideKind();
        return new Look(kind != null ? kind : GlobeKind.SNOW_GLOBE, OutsideView.insidePhase());
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
        // The fog colour is returned untouched because the Fog listener below sets it directly.
        return fogColor;
    }

    @Override
    public boolean isFoggyAt(int x, int y) {
        return false;
    }

    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack pose,
                                double camX, double camY, double camZ, Matrix4f modelView, Matrix4f projection) {
        return true; // no clouds inside the globe
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelView,
                             Camera camera, Matrix4f projection, boolean isFoggy, Runnable setupFog) {
        FogType fluid = camera.getFluidInCamera();
        // Returning true here still suppresses the stock sky, so only the fluid fog shows.
        if (fluid == FogType.LAVA || fluid == FogType.POWDER_SNOW) {
            // No sky is drawn while the camera is in lava or powder snow.
            return true;
        } else {
            Look look = look();
            float[][] c = colours(look);
            // The flash value is shared with the fog listener, so dome and fog brighten together.
            float flash = GlobeEffects.flash(partialTick);
            // Seconds at 20 ticks per second drive the twinkle and aurora motion.
            float seconds = (ticks + partialTick) / 20F;

            FogRenderer.setupNoFog();
            // Depth writes are turned off so the dome never hides anything drawn later. Culling is
            // off because the dome is seen from inside, whatever the quad winding.
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::getPositionColorShader);

            // Both batches are transformed by this copy of the model-view matrix.
            Matrix4f m = new Matrix4f(modelView);
            BufferBuilder dome = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            for (int lat = 0; lat < LAT; lat++) {
                for (int lon = 0; lon < LON; lon++) {
                    // Corners go in ring order (lat, lon), (lat+1, lon), (lat+1, lon+1), (lat,
                    // lon+1) so each quad is a closed cell of the grid.
                    domeVertex(dome, m, lat, lon, c, flash);
                    domeVertex(dome, m, lat + 1, lon, c, flash);
                    domeVertex(dome, m, lat + 1, lon + 1, c, flash);
                    domeVertex(dome, m, lat, lon + 1, c, flash);
                }
            }
            draw(dome);

            // Additive blending adds colour scaled by alpha onto the dome, so alpha 0 vertices
            // leave the dome unchanged.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            BufferBuilder glow = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            float stars = starriness(look);
            if (stars > 0F) {
                // A star globe shows all 260 stars; other globes show 260 × 2 / 3 = 173 under
                // integer division.
                int count = look.kind() == GlobeKind.STAR_GLOBE ? STARS.length : STARS.length * 2 / 3;
                for (int i = 0; i < count; i++) {
                    float[] s = STARS[i];
                    // Twinkle swings between 0.2 and 1.0, and the stored phase s[4] keeps stars
                    // out of step with each other.
                    float twinkle = 0.6F + 0.4F * (float) Math.sin(seconds * 2.5F + s[4] * 7F);
                    billboard(glow, m, s[0], s[1], s[2], s[3], 1F, 1F, 0.97F, stars * twinkle);
                }
            }
            sunOrMoon(glow, m, look);
            // Shooting stars show always in a star globe, otherwise only at night and never in
            // nether jars or aquariums.
            if (look.kind() == GlobeKind.STAR_GLOBE) {
                aurora(glow, m, seconds);
                shootingStars(glow, m, ticks + partialTick);
            } else if (look.phase() == GlobeSavedData.PHASE_NIGHT && look.kind() != GlobeKind.NETHER_JAR
                       && look.kind() != GlobeKind.AQUARIUM) {
                shootingStars(glow, m, ticks + partialTick);
            }
            draw(glow);

            // State is restored to what the rest of the world rendering expects, and returning
            // true skips the stock sky.
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            return true;
        }
    }

    private static void draw(BufferBuilder buffer) {
        MeshData mesh = buffer.build();
        // build gives null when nothing was added. A nether jar, for example, adds no stars, no
        // sun or moon and no shooting stars, so its glow batch is empty.
        if (mesh != null) BufferUploader.drawWithShader(mesh);
    }

    /** How bright the stars show on the dome for the globe's kind and phase. */
    private static float starriness(Look look) {
        if (look.kind() == GlobeKind.STAR_GLOBE) return 1F;
        if (look.kind() == GlobeKind.NETHER_JAR || look.kind() == GlobeKind.STORM_GLOBE
                || look.kind() == GlobeKind.AQUARIUM) {
            return 0F;
        }
        return switch (look.phase()) {
            case GlobeSavedData.PHASE_NIGHT -> 0.9F;
            case GlobeSavedData.PHASE_SUNSET, GlobeSavedData.PHASE_SUNRISE -> 0.2F;
            default -> 0F;
        };
    }

    /**
     * theta runs from 0 at the zenith to 0.58π (about 104.4°) at the last ring, so the dome
     * reaches below the horizon to y ≈ -0.249, about 25 blocks down.
     */
    private static void domeVertex(BufferBuilder out, Matrix4f m, int lat, int lon, float[][] c, float flash) {
        double theta = Math.PI * 0.58 * lat / LAT;
        double phi = Math.PI * 2 * lon / LON;
        float y = (float) Math.cos(theta);
        float r = (float) Math.sin(theta);
        // At the zenith y = 1 gives t = 0, the zenith colour. At the horizon t = 1, and below it t
        // stays clamped at 1. At ring 6, y ≈ 0.613 and t = 0.387^1.6 ≈ 0.22.
        float t = (float) Math.pow(Math.max(0F, Math.min(1F, 1F - y)), 1.6);
        float red = c[0][0] + (c[1][0] - c[0][0]) * t;
        float green = c[0][1] + (c[1][1] - c[0][1]) * t;
        float blue = c[0][2] + (c[1][2] - c[0][2]) * t;
        // At full flash each channel moves 70 % of the way to white, e.g. day zenith red 0.45
        // becomes 0.45 + 0.55 × 0.7 = 0.835.
        red += (1F - red) * flash * 0.7F; // lightning light: the dome turns white with the world
        green += (1F - green) * flash * 0.7F;
        blue += (1F - blue) * flash * 0.7F;
        out.addVertex(m, (float) Math.cos(phi) * r * RADIUS, y * RADIUS, (float) Math.sin(phi) * r * RADIUS)
                .setColor(red, green, blue, 1F);
    }

    /**
     * Builds a camera-facing square on the dome in direction (x, y, z) with edge length size. The
     * direction need not be unit length.
     */
    private static void billboard(BufferBuilder out, Matrix4f m, float x, float y, float z,
                                  float size, float r, float g, float b, float a) {
        Vector3f d = new Vector3f(x, y, z).normalize();
        // World up crossed with the direction gives a horizontal sideways axis.
        Vector3f side = new Vector3f(0F, 1F, 0F).cross(d);
        // A point straight overhead makes the cross product vanish, so the x axis is used instead.
        if (side.lengthSquared() < 1.0e-6F) side.set(1F, 0F, 0F);
        side.normalize(size / 2F);
        // The second axis is perpendicular to both the direction and side, so the quad lies flat
        // against the dome.
        Vector3f up = new Vector3f(d).cross(side).normalize(size / 2F);
        Vector3f p = new Vector3f(d).mul(RADIUS - 2F); // just inside the dome

        out.addVertex(m, p.x - side.x - up.x, p.y - side.y - up.y, p.z - side.z - up.z).setColor(r, g, b, a);
        out.addVertex(m, p.x + side.x - up.x, p.y + side.y - up.y, p.z + side.z - up.z).setColor(r, g, b, a);
        out.addVertex(m, p.x + side.x + up.x, p.y + side.y + up.y, p.z + side.z + up.z).setColor(r, g, b, a);
        out.addVertex(m, p.x - side.x + up.x, p.y - side.y + up.y, p.z - side.z + up.z).setColor(r, g, b, a);
    }

    /** The room's sun or moon, placed by the phase; nether jars, aquariums and storm globes show none. */
    private static void sunOrMoon(BufferBuilder out, Matrix4f m, Look look) {
        if (look.kind() == GlobeKind.NETHER_JAR || look.kind() == GlobeKind.AQUARIUM
                || look.kind() == GlobeKind.STORM_GLOBE) return;
        // Star globes always show the moon, and the night phase shows it for the rest. Angles are
        // in degrees: sunset and sunrise sit low on opposite sides, at azimuth 180 and 0.
        boolean night = look.kind() == GlobeKind.STAR_GLOBE || look.phase() == GlobeSavedData.PHASE_NIGHT;
        double elevation, azimuth;
        // Night forces the night placement even for a star globe whose phase says otherwise.
        switch (night ? GlobeSavedData.PHASE_NIGHT : look.phase()) {
            case GlobeSavedData.PHASE_SUNSET -> {
                elevation = 6;
                azimuth = 180;
            }
            case GlobeSavedData.PHASE_NIGHT -> {
                elevation = 55;
                azimuth = 210;
            }
            case GlobeSavedData.PHASE_SUNRISE -> {
                elevation = 6;
                azimuth = 0;
            }
            default -> {
                elevation = 68;
                azimuth = 100;
            }
        }
        double e = Math.toRadians(elevation);
        double a = Math.toRadians(azimuth);
        // Elevation and azimuth become a unit vector. Day (68°, 100°) gives roughly (-0.065,
        // 0.927, 0.369).
        float x = (float) (Math.cos(e) * Math.cos(a));
        float y = (float) Math.sin(e);
        float z = (float) (Math.cos(e) * Math.sin(a));
        if (night) {
            // The moon is a faint 16-wide halo under a bright 7-wide disc.
            billboard(out, m, x, y, z, 16F, 0.6F, 0.65F, 0.8F, 0.12F);  // a hint of diffuse glow
            billboard(out, m, x, y, z, 7F, 0.86F, 0.88F, 0.95F, 0.95F);
        } else {
            // Any phase but day counts as low and takes the oranger colours.
            boolean low = look.phase() != GlobeSavedData.PHASE_DAY;
            // The sun is a wide dim halo (30) under an opaque disc (11). Sunset and sunrise lower
            // the green and blue.
            billboard(out, m, x, y, z, 30F, 1F, low ? 0.55F : 0.9F, low ? 0.3F : 0.6F, 0.18F);
            billboard(out, m, x, y, z, 11F, 1F, low ? 0.78F : 0.97F, low ? 0.5F : 0.8F, 1F);
        }
    }

    /** The northern lights of a star globe: ribbons fading upward from their base. */
    private static void aurora(BufferBuilder out, Matrix4f m, float seconds) {
        // The ribbon is cut into 48 quads along its arc.
        int bands = 48;
        for (int i = 0; i < bands; i++) {
            float t0 = (float) i / bands;
            float t1 = (float) (i + 1) / bands;
            float[] a = auroraPoint(t0, seconds);
            float[] b = auroraPoint(t1, seconds);
            // Base alpha swings between 0.04 and 0.32 along the ribbon and over time.
            float alpha0 = 0.18F + 0.14F * (float) Math.sin(t0 * 17F + seconds * 1.1F);
            float alpha1 = 0.18F + 0.14F * (float) Math.sin(t1 * 17F + seconds * 1.1F);
            out.addVertex(m, a[0], a[1], a[2]).setColor(0.3F, 1F, 0.6F, alpha0);
            out.addVertex(m, b[0], b[1], b[2]).setColor(0.3F, 1F, 0.6F, alpha1);
            // The top edge sits 26 blocks up with alpha 0, so under additive blending each quad
            // fades from its base to nothing.
            out.addVertex(m, b[0], b[1] + 26F, b[2]).setColor(0.2F, 0.6F, 0.9F, 0F);
            out.addVertex(m, a[0], a[1] + 26F, a[2]).setColor(0.2F, 0.6F, 0.9F, 0F);
        }
    }

    private static float[] auroraPoint(float t, float seconds) {
        // The ribbon spans azimuth 200° to 340° at distance 90, shifted 20 blocks along -z.
        double angle = Math.toRadians(200 + t * 140);
        float wave = (float) Math.sin(t * 9F + seconds * 0.35F) * 8F;
        float dist = 90F;
        // Height is 24 plus a slow ±8 wave plus a faster ±2 ripple.
        return new float[]{(float) Math.cos(angle) * dist, 24F + wave + (float) Math.sin(t * 23F + seconds) * 2F,
                (float) Math.sin(angle) * dist - 20F};
    }

    /** Occasional streaks race across the night dome. */
    private static void shootingStars(BufferBuilder out, Matrix4f m, float ticks) {
        // ticks 1407 give slot 20.
        long slot = (long) Math.floor(ticks / 70F); // an event slot every 3.5 seconds
        // Seeding by slot gives every frame in a slot the same roll, azimuth and elevation, so a
        // streak stays steady with no stored state.
        Random random = new Random(slot * 6151L + 17L);
        if (random.nextInt(2) != 0) return; // half the slots
        // Within a slot the offset runs 0 to 70 ticks, and age reaches 1 after 14. For ticks 1407
        // the offset is 7 and age is 0.5.
        float age = (ticks - slot * 70L) / 14F; // the streak lives 0.7 seconds
        if (age > 1F) return;
        double a = random.nextDouble() * Math.PI * 2;
        // The start is at a random azimuth and 35° to 70° elevation.
        double e = Math.toRadians(35 + random.nextDouble() * 35);
        for (int k = 0; k < 8; k++) {
            // Eight trailing points each lag 0.035 in age. Negative ages are skipped, so the tail
            // grows in over the first few ticks.
            float p = age - k * 0.035F;
            if (p < 0F) continue;
            // Over its life the streak moves 0.5 rad in azimuth and drops 0.25 rad.
            double aa = a + p * 0.5;
            double ee = e - p * 0.25;
            // Trail sizes shrink from 0.9 to 0.34, and alpha falls with both age and place in the
            // trail.
            billboard(out, m, (float) (Math.cos(ee) * Math.cos(aa)), (float) Math.sin(ee),
                    (float) (Math.cos(ee) * Math.sin(aa)), 0.9F - k * 0.08F, 1F, 0.97F, 0.85F,
                    (1F - age) * (1F - k / 8F));
        }
    }

    /**
     * Each entry holds {x, y, z, size, twinkle phase}.
     */
    private static final float[][] STARS = new float[260][];

	static {
		// The fixed seed lays out the same star field every run.
		Random stars = new Random(1977L);
		for (int i = 0; i < STARS.length; i++) {
			// y from 0.04 to 1 keeps every star above the horizon, and r = √(1 − y²) makes each
			// position a unit vector.
			double y = 0.04 + stars.nextDouble() * 0.96;
			double angle = stars.nextDouble() * Math.PI * 2;
			double r = Math.sqrt(1 - y * y);
			STARS[i] = new float[]{(float) (Math.cos(angle) * r), (float) y, (float) (Math.sin(angle) * r),
					0.25F + stars.nextFloat() * 0.45F, stars.nextFloat() * 6.28F};
		}
	}

    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken,
                                     float blockLightRedFlicker, float skyLight, int pixelX, int pixelY,
                                     Vector3f colors) {
        // The room's light follows the globe's phase instead of the stock lightmap.
        Look look = look();
        if (look.kind() == GlobeKind.NETHER_JAR) {
            // A warm tint over the stock colours.
            colors.mul(1F, 0.82F, 0.7F).add(0.06F, 0.015F, 0F);
            return;
        }
        float daylight = daylight(look.kind(), look.phase());
        // At full daylight the stock lightmap is kept: aquariums, storm globes and other kinds in
        // day or unlisted phases.
        if (daylight >= 1F) return;

        // pixelX indexes block light and pixelY sky light. Block light is boosted by 1.5 and sky
        // light dimmed by the phase's daylight.
        float block = LightTexture.getBrightness(level.dimensionType(), pixelX) * 1.5F;
		float sky = LightTexture.getBrightness(level.dimensionType(), pixelY) * daylight;
        // Dawn/dusk stain the room with a warm colour; night keeps a cool one.
        boolean warm = look.phase() == GlobeSavedData.PHASE_SUNSET || look.phase() == GlobeSavedData.PHASE_SUNRISE;
        float sr = warm ? 1F : 0.62F;
        float sg = warm ? 0.8F : 0.68F;
        float sb = warm ? 0.68F : 1F;

        float r = block + sky * sr;
        // Green and blue fall away faster than red as block light drops, so dim block light turns
        // warm.
        float g = block * ((block * 0.6F + 0.4F) * 0.6F + 0.4F) + sky * sg;
        float b = block * (block * block * 0.6F + 0.4F) + sky * sb;
        // For a night snow globe under full sky brightness 1 with no block light, sky = 0.22,
        // giving about (0.161, 0.174, 0.251).
        colors.set(Math.min(1F, r * 0.96F + 0.03F), Math.min(1F, g * 0.96F + 0.03F), Math.min(1F, b * 0.96F + 0.04F));
    }

    @EventBusSubscriber(modid = "worldsinglass", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {

        private Registration() {
        }

        @SubscribeEvent
        public static void register(RegisterDimensionSpecialEffectsEvent event) {
            // The effects are registered under the id worldsinglass:globe.
            event.register(ResourceLocation.fromNamespaceAndPath("worldsinglass", "globe"), new GlobeSky());
        }
    }

    /** Tints the fog inside the globe with the dome's horizon colour. */
    @EventBusSubscriber(modid = "worldsinglass", value = Dist.CLIENT)
    public static final class Fog {

        private Fog() {
        }

        @SubscribeEvent
        public static void onFogColour(ViewportEvent.ComputeFogColor event) {
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null || level.dimension() != GlobeSpace.LEVEL) {
                return;
            }
            // In water, lava or powder snow the stock fluid fog colour is left alone.
            if (event.getCamera().getFluidInCamera() != FogType.NONE) return;
            // The fog takes the dome's horizon colour, so distant terrain blends into the bottom
            // of the dome.
            float[] horizon = colours(look())[1];
            float flash = GlobeEffects.flash((float) event.getPartialTick());
            // The same 70 % blend toward white as the dome keeps fog and sky matched during a
            // flash.
            event.setRed(horizon[0] + (1F - horizon[0]) * flash * 0.7F);
            event.setGreen(horizon[1] + (1F - horizon[1]) * flash * 0.7F);
            event.setBlue(horizon[2] + (1F - horizon[2]) * flash * 0.7F);
        }
    }
}
