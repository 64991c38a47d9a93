/*
 * Draws up to two globe items stored on a shelf block entity as half-size placed globes, each with
 * its saved look and custom name. For each slot the item must be a GlobeItem whose block is a
 * GlobeBlock. The renderer offsets the globe along the shelf from the shelf's facing and builds a
 * display state that faces outward. It then hands the pose, light, animation time and the camera
 * direction, turned into the globe's frame, to GlobeRenderer.renderPlaced. Nothing is drawn unless
 * the shelf's level is a ClientLevel.
 */
package com.solvonex.worldsinglass.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.solvonex.worldsinglass.GlobeBlock;
import com.solvonex.worldsinglass.GlobeItem;
import com.solvonex.worldsinglass.GlobeShelfBlock;
import com.solvonex.worldsinglass.GlobeShelfBlockEntity;
import com.solvonex.worldsinglass.WorldsInGlassMod;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Every globe standing on a {@link GlobeShelfBlock display shelf}, drawn with its stored look.
 */
public class GlobeShelfRenderer implements BlockEntityRenderer<GlobeShelfBlockEntity> {

    /** Half size, so two globes fit side by side. */
    private static final float SCALE = 0.5F;

    public GlobeShelfRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
	public void render(GlobeShelfBlockEntity shelf, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // The client level supplies the game time and is passed on to renderPlaced, so a shelf in
        // any other level draws nothing.
        if (!(shelf.getLevel() instanceof ClientLevel clientLevel)) return;

        Direction facing = shelf.getBlockState().getValue(GlobeShelfBlock.FACING);
        Direction left = facing.getCounterClockWise(); // a position runs along the shelf
        Direction front = facing.getOpposite().getClockWise(); // which way the globes face

        // Wrapping at 240000 ticks keeps the float small enough that adding the partial tick still
        // changes it, at the cost of the animation time jumping back to zero at each wrap.
        float time = (clientLevel.getGameTime() % 240000L) + partialTick;
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 cameraPos = camera.getPosition();

        for (int index = 0; index < 2; index++) {
            ItemStack stack = shelf.get(index);
            // Empty slots, non-globe items and globe items whose block is not a GlobeBlock are
            // skipped, so one slot can be drawn without the other.
            if (!(stack.getItem() instanceof GlobeItem globeItem)
                    || !(globeItem.getBlock() instanceof GlobeBlock block)) {
                continue;
            }

            // The first slot sits to one side of the centre, the second to the other.
            float offset = index == 0 ? -0.22F : 0.22F;
            // For a shelf facing north, left is west (step X -1, Z 0), so slot 0 lands at x = 0.5
            // + (-1)(-0.22) = 0.72 and slot 1 at x = 0.28, both with z = 0.5.
            double x = 0.5 + left.getStepX() * offset;
            double z = 0.5 + left.getStepZ() * offset;

            BlockState displayState = block.defaultBlockState().setValue(GlobeBlock.FACING, front);
            CustomData data = stack.get(WorldsInGlassMod.GLOBE_DATA.get());
            // Without stored globe data the default look is used; either way the stack's custom
            // name is applied on top.
            GlobeRenderer.Look look = (data != null ? GlobeRenderer.Look.of(data.getUnsafe())
                    : GlobeRenderer.Look.DEFAULT)
                    .named(stack.get(DataComponents.CUSTOM_NAME));

            float rotation = (float) Math.toRadians(-90 * GlobeBlock.quarterTurns(front));
            // World-space point for the globe on this shelf, used only to aim the view direction
            // at the camera.
            Vec3 fixture = Vec3.atLowerCornerOf(shelf.getBlockPos()).add(x, 0.3125, z);
            // The view direction from the globe's centre to the camera, turned into the globe's own frame.
            Vec3 viewDirection = cameraPos.subtract(fixture).normalize().yRot(-rotation);

            // Each slot pushes and pops its own pose, so the translate and scale of slot 0 never
            // carry into slot 1.
            pose.pushPose();
            pose.translate(x, 0.125, z);
            pose.scale(SCALE, SCALE, SCALE);
            // The shift runs after the scale, so it moves half a block's worth in world terms and
            // centres the block model on (x, z): model corner 0 ends at x - 0.25 and corner 1 at x
            // + 0.25.
            pose.translate(-0.5, 0.0, -0.5);

			GlobeRenderer.renderPlaced(displayState, block.kind(),
					GlobeItemRenderer.get().snapshotOf(stack), pose, buffers, light, time,
					Minecraft.getInstance().getBlockRenderer(), viewDirection,
					null, clientLevel, shelf.getBlockPos(), -1,
					true, look);
            pose.popPose();
        }
    }
}
