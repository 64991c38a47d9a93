/*
 * Draws a star-globe sky once per frame, after translucent blocks, but only while the player is
 * inside a star globe. It centres the dome on the globe and positions it relative to the camera.
 * Stars, aurora curtains and an occasional shooting star all go into one position-colour quad
 * buffer, drawn with additive blending. The render state is then restored. Star directions are
 * computed once in the static block. Every animation is a function of game time, so nothing else
 * is stored between frames.
 */
package com.solvonex.worldsinglass.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.solvonex.worldsinglass.GlobeKind;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Draws stars, an aurora and shooting stars on a dome just inside the wall of
 *  the star globe the player is standing in. */
@EventBusSubscriber(modid = "worldsinglass", value = Dist.CLIENT)
public final class StarDome {

    private static final int STARS = 420;

    /** Each star's unit direction, size scale and twinkle phase, from a fixed seed. */
    private static final float[][] STARS_DIRECTIONS = new float[STARS][];

    static {
        // A fixed seed produces the same star layout in every session.
        Random rng = new Random(4021);
        for (int i = 0; i < STARS; i++) {
            // Heights range from just below the horizon up to the zenith.
            double height = -0.15 + rng.nextDouble() * 1.15;
            double heading = rng.nextDouble() * Math.PI * 2.0;
            double ring = Math.sqrt(Math.max(0.0, 1.0 - height * height));
            // Index 3 holds the size scale in [0.5, 1.2), and index 4 holds the twinkle phase in
            // [0, 6.28).
            STARS_DIRECTIONS[i] = new float[]{
                    (float) (Math.cos(heading) * ring),
                    (float) Math.min(height, 1.0),
                    (float) (Math.sin(heading) * ring),
                    0.5f + rng.nextFloat() * 0.7f,
                    rng.nextFloat() * 6.28f
            };
        }
    }

    private StarDome() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only this one stage draws, so the dome is built once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (OutsideView.insideKind() != GlobeKind.STAR_GLOBE) return;

        Vec3 center = OutsideView.insideCenter();
        double radius = OutsideView.insideRadius();
        // Without a known centre or a positive radius, nothing is drawn.
        if (center == null || radius <= 0.0) return;

        Minecraft mc = Minecraft.getInstance();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Wrapping the game time at 240000 ticks keeps the float small enough to hold the partial
        // tick precisely. With no level loaded, time stays at 0.
        float ticks = mc.level == null ? 0f : (mc.level.getGameTime() % 240000L) + partial;
        float seconds = ticks / 20f;

        Vec3 camera = event.getCamera().getPosition();
        // Bake the event's view transform into the vertices only when RenderSystem's
        // model-view is identity; otherwise the shader already applies it.
        Matrix4f live = RenderSystem.getModelViewMatrix();
        Matrix4f base = live.equals(new Matrix4f(), 1e-5f) ? new Matrix4f(event.getModelViewMatrix()) : new Matrix4f();
        // The translation puts the origin at the globe centre relative to the camera, so every
        // quad below is built around (0, 0, 0).
        Matrix4f m = base.translate(
                (float) (center.x - camera.x),
                (float) (center.y - camera.y),
                (float) (center.z - camera.z));

        // Draw slightly inside the globe's wall.
        float r = (float) radius - 0.08f;
        // Star size is 1.2% of the radius, with a floor of 0.08. A radius of 20 gives 0.24, while
        // a radius of 5 would give 0.06 and is raised to 0.08.
        float starSize = (float) Math.max(0.08, radius * 0.012);

        // Depth writes are off so overlapping glows don't hide one another. Culling is off so
        // quads show whatever their winding. With SRC_ALPHA, ONE blending, alpha only scales the
        // added light, so alpha 0 adds nothing.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        // Stars, aurora and shooting stars share this buffer and are drawn in a single call.
        BufferBuilder out = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        for (float[] s : STARS_DIRECTIONS) {
            // The twinkle alpha swings between 0.1 and 1.0, offset per star by its phase.
            float twinkle = 0.55f + 0.45f * (float) Math.sin(seconds * 2.3f + s[4] * 7f);
            square(out, m, s[0], s[1], s[2], r, starSize * s[3], 1f, 0.97f, 0.9f, twinkle);
        }

        // The aurora sits at 98% of the star radius, just inside the stars.
        aurora(out, m, r * 0.98f, seconds);
        shootingStars(out, m, r, starSize, ticks);

        MeshData mesh = out.build();
        // The result of build is checked for null before drawing.
        if (mesh != null) BufferUploader.drawWithShader(mesh);

        // These calls undo each state change made above, so the rest of the frame renders
        // normally.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
    }

    /** A small quad on the dome in direction (x, y, z), facing the centre. */
    private static void square(BufferBuilder out, Matrix4f m, float x, float y, float z,
                               float r, float size, float cr, float cg, float cb, float a) {
        // right is perpendicular to both world up and dir. When dir is nearly vertical, the cross
        // product is close to zero and the x axis is used instead.
        Vector3f dir = new Vector3f(x, y, z).normalize();
        Vector3f right = new Vector3f(0, 1, 0).cross(dir);
        if (right.lengthSquared() < 1.0e-6f) right.set(1, 0, 0);
        // Each axis is half the size long, so the finished quad has edge length size.
        right.normalize(size / 2f);
        Vector3f up = new Vector3f(dir).cross(right).normalize(size / 2f);

        // The corners are emitted in a loop around the centre point p, which QUADS mode needs to
        // form one face.
        Vector3f p = new Vector3f(dir).mul(r);
        out.addVertex(m, p.x - right.x - up.x, p.y - right.y - up.y, p.z - right.z - up.z).setColor(cr, cg, cb, a);
        out.addVertex(m, p.x + right.x - up.x, p.y + right.y - up.y, p.z + right.z - up.z).setColor(cr, cg, cb, a);
        out.addVertex(m, p.x + right.x + up.x, p.y + right.y + up.y, p.z + right.z + up.z).setColor(cr, cg, cb, a);
        out.addVertex(m, p.x - right.x + up.x, p.y - right.y + up.y, p.z - right.z + up.z).setColor(cr, cg, cb, a);
    }

    /** Curtains of colour around the dome, fading out toward their top edge. */
    private static void aurora(BufferBuilder out, Matrix4f m, float r, float seconds) {
        // 72 segments go all the way round, each one 5 degrees wide.
        int samples = 72;
        for (int i = 0; i < samples; i++) {
            float t0 = i / (float) samples;
            float t1 = (i + 1) / (float) samples;
            float[] a = curtain(t0, seconds, r);
            float[] b = curtain(t1, seconds, r);
            // Alpha along the bottom edge ranges from 0.04 to 0.28.
            float bright0 = 0.16f + 0.12f * (float) Math.sin(t0 * 23f + seconds * 1.1f);
            float bright1 = 0.16f + 0.12f * (float) Math.sin(t1 * 23f + seconds * 1.1f);
            // The top edge is raised by 28% of r, pulled in to 92% horizontally and given alpha 0.
            // Under additive blending, each curtain fades to nothing at the top.
            float drape = r * 0.28f;
            out.addVertex(m, a[0], a[1], a[2]).setColor(0.3f, 1.0f, 0.6f, bright0);
            out.addVertex(m, b[0], b[1], b[2]).setColor(0.3f, 1.0f, 0.6f, bright1);
            out.addVertex(m, b[0] * 0.92f, b[1] + drape, b[2] * 0.92f).setColor(0.25f, 0.55f, 1.0f, 0f);
            out.addVertex(m, a[0] * 0.92f, a[1] + drape, a[2] * 0.92f).setColor(0.25f, 0.55f, 1.0f, 0f);
        }
    }

    private static float[] curtain(float t, float seconds, float r) {
        double heading = t * Math.PI * 2.0;
        // The height fraction wanders between 0.31 and 0.45. ring is the matching horizontal
        // radius, so the point lies at distance r from the centre.
        float height = 0.38f + 0.07f * (float) Math.sin(t * 13f + seconds * 0.35f);
        float ring = (float) Math.sqrt(1.0f - height * height) * r;
        return new float[]{(float) Math.cos(heading) * ring, height * r, (float) Math.sin(heading) * ring};
    }

    /** Each 60-tick slot has an even chance of one shooting star; the slot number
     *  seeds the choice, so it is derived from the clock rather than stored. */
    private static void shootingStars(BufferBuilder out, Matrix4f m, float r, float size, float ticks) {
        // For example, ticks = 125 gives slot 2 and an age of 5/14 ≈ 0.36, so the star is visible.
        // At ticks = 150 the age is about 2.1 and nothing is drawn.
        long slot = (long) Math.floor(ticks / 60f);
        // Re-seeding from the slot gives the same draws on every frame of that slot. The order
        // nextInt, then two nextDouble calls, must stay fixed, or the chosen path changes.
        Random rng = new Random(slot * 7919L + 3L);
        if (rng.nextInt(2) != 0) return;

        float age = (ticks - slot * 60L) / 14f;
        if (age > 1f) return;

        double heading = rng.nextDouble() * Math.PI * 2.0;
        // Elevation is picked between 30 and 70 degrees above the horizon.
        double elevation = Math.toRadians(30 + rng.nextDouble() * 40);
        // Trail the star behind itself so the eye reads a direction.
        for (int i = 0; i < 10; i++) {
            // Each trail point lags 0.03 in age behind the one before it. Negative ages are
            // skipped, so the trail grows in during the first frames.
            float t = age - i * 0.03f;
            if (t < 0) continue;
            // Over its full age, the star moves 0.7 radians in heading and drops 0.3 radians in
            // elevation.
            double ah = heading + t * 0.7;
            double ae = elevation - t * 0.3;
            float x = (float) (Math.cos(ae) * Math.cos(ah));
            float y = (float) Math.sin(ae);
            float z = (float) (Math.cos(ae) * Math.sin(ah));
            // Trail quads shrink from 1.6 times to 0.52 times the star size. Alpha falls both with
            // age and with position along the trail.
            square(out, m, x, y, z, r, size * (1.6f - i * 0.12f), 1f, 0.97f, 0.85f, (1f - age) * (1f - i / 10f));
        }
    }
}
