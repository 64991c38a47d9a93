// Part of the host that stands in for the client's drawing and mouse: draws through the registered renderers and prints the vertices.
package host;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

final class Render {
    private Render() {}

    /** render <x> <y> <z>: a block entity through its renderer; render hand [context]: the held item. */
    static void run(Host host, String[] a) {
        Minecraft mc = host.mc;
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.resetCounts();
        BufferUploader.resetDrawn();
        if (a[1].equals("hand")) {
            ItemDisplayContext context = a.length > 2 ? ItemDisplayContext.valueOf(a[2].toUpperCase()) : ItemDisplayContext.GUI;
            // The item is drawn at full brightness with an empty pose stack, without the light at
            // the player's position or the hand and camera transforms the game applies.
            mc.getItemRenderer().renderStatic(mc.player.getMainHandItem(), context, 0xF000F0, OverlayTexture.NO_OVERLAY,
                    new PoseStack(), buffers, mc.level, 0);
        } else {
            BlockEntity be = mc.level.getBlockEntity(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
            if (be == null) {
                Trace.line("render: no block entity there");
                return;
            }
            mc.getBlockEntityRenderDispatcher().render(be, 0.0F, new PoseStack(), buffers);
        }
        buffers.endBatch();
        if (BufferUploader.drawn().isEmpty()) Trace.line("render: nothing");
        BufferUploader.drawn().forEach((type, n) -> Trace.line("render: " + type + " " + n + " vertices"));
    }

    /** click right: the mouse event, then the use key's event, and unless either was taken, the ordinary use. */
    static void clickRight(Host host) {
        Minecraft mc = host.mc;
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0)).isCanceled()) {
            Trace.line("click: taken by the mouse listener");
            return;
        }
        if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(GLFW.GLFW_MOUSE_BUTTON_RIGHT,
                InteractionHand.MAIN_HAND, true)).isCanceled()) {
            Trace.line("click: taken by the use-key listener");
            return;
        }
        HitResult hit = mc.hitResult;
        Trace.line("click: ordinary use");
        // Only a block hit leads to a use; the game also uses the held item when nothing is hit.
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) {
            Console.useOn(mc.player, mc.level, block);
            Console.useOn(host.player, host.player.level(), block);
        }
    }
}
