// Stand-in for Minecraft's GameRenderer: plays one frame's events and draws in the game's order, printing what each step drew.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import host.Trace;

import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** One frame: view events, sky, the level stages with block entities, then the GUI layers. */
    public void renderFrame(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        IEventBus bus = NeoForge.EVENT_BUS;
        Camera camera = mainCamera;
        DeltaTracker delta = runsNormally -> partialTick;

        double fov = bus.post(new ViewportEvent.ComputeFov(camera, partialTick, mc.options.fov().get())).getFOV();
        ViewportEvent.ComputeCameraAngles angles =
                bus.post(new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.getYRot(), camera.getXRot(), 0));
        Trace.line(String.format("frame fov %.2f, camera yaw %.2f pitch %.2f roll %.2f",
                fov, angles.getYaw(), angles.getPitch(), angles.getRoll()));
        // The fog colour starts from a fixed sky blue in this stub, where the game derives it from
        // the level, time of day and biome.
        ViewportEvent.ComputeFogColor colour = bus.post(new ViewportEvent.ComputeFogColor(camera, partialTick, 0.62f, 0.76f, 1f));
        float far = mc.options.getEffectiveRenderDistance() * 16;
        ViewportEvent.RenderFog fog = bus.post(new ViewportEvent.RenderFog(camera.getFluidInCamera(), camera, partialTick,
                far * 0.9f, far, FogShape.CYLINDER));
        // Only a cancelled fog event's settings take effect.
        float near = fog.isCanceled() ? fog.getNearPlaneDistance() : far * 0.9f;
        float end = fog.isCanceled() ? fog.getFarPlaneDistance() : far;
        FogShape shape = fog.isCanceled() ? fog.getFogShape() : FogShape.CYLINDER;
        RenderSystem.setShaderFogStart(near);
        RenderSystem.setShaderFogEnd(end);
        RenderSystem.setShaderFogShape(shape);
        RenderSystem.setShaderFogColor(colour.getRed(), colour.getGreen(), colour.getBlue(), 1);
        Trace.line(String.format("frame fog colour %.3f %.3f %.3f, fog %.1f to %.1f %s",
                colour.getRed(), colour.getGreen(), colour.getBlue(), near, end, shape));

        lightTexture.updateLightTexture(level, partialTick);
        Trace.line("frame lightmap " + lightTexture.describe(0, 15) + ", " + lightTexture.describe(15, 0));

        Matrix4f modelView = new Matrix4f().rotateZ((float) Math.toRadians(angles.getRoll()))
                .rotateX((float) Math.toRadians(angles.getPitch()))
                .rotateY((float) Math.toRadians(angles.getYaw() + 180));
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov),
                (float) mc.getMainRenderTarget().width / mc.getMainRenderTarget().height, 0.05f, far * 4);

        BufferUploader.resetDrawn();
        // isFoggy is always passed as false here, where the game passes whether the dimension's
        // effects or the boss overlay call for fog at the camera.
        boolean ownSky = DimensionSpecialEffects.forType(level.dimensionType()).renderSky(level, (int) level.getGameTime(),
                partialTick, modelView, camera, projection, false, FogRenderer::setupNoFog);
        Trace.line("frame sky " + level.dimensionType().effectsLocation() + ": " + (ownSky ? drawn() : "the game's own sky"));

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            BufferUploader.resetDrawn();
            if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
                drawBlockEntities(level, camera.getPosition(), partialTick, buffers);
                buffers.endBatch();
            }
            bus.post(new RenderLevelStageEvent(stage, delta, camera, modelView, projection));
            buffers.endBatch();
            Trace.line("frame stage " + stage + ": " + drawn());
        }

        GuiGraphics gui = new GuiGraphics(mc, buffers);
        for (RegisterGuiLayersEvent.Registered layer : RegisterGuiLayersEvent.layers()) layer.layer().render(gui, delta);
        gui.flush();
    }

    private static void drawBlockEntities(ClientLevel level, Vec3 camera, float partialTick, MultiBufferSource buffers) {
        PoseStack pose = new PoseStack();
        // Copies: drawing may load chunks or change block entities.
        for (LevelChunk chunk : new ArrayList<>(level.loadedChunks())) {
            for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities())) {
                // This stub draws every block entity within a fixed 64-block radius, with no
                // frustum test; the game checks each renderer's own view distance and render
                // bounding box.
                if (Vec3.atCenterOf(be.getBlockPos()).distanceToSqr(camera) <= 64 * 64) {
                    Minecraft.getInstance().getBlockEntityRenderDispatcher().render(be, partialTick, pose, buffers);
                }
            }
        }
    }

    private static String drawn() {
        Map<String, Integer> drawn = BufferUploader.drawn();
        return drawn.isEmpty() ? "nothing" : drawn.entrySet().stream()
                .map(e -> e.getKey() + " " + e.getValue() + " vertices").collect(Collectors.joining(", "));
    }
}
