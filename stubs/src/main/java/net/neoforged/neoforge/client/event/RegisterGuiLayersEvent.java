// Stand-in for NeoForge's RegisterGuiLayersEvent: mod-bus registration of HUD layers, kept in drawing order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private static final List<Registered> LAYERS = new ArrayList<>();

    public RegisterGuiLayersEvent() {
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        LAYERS.add(new Registered(id, layer));
    }

    /** Every registered layer, bottom first. */
    public static List<Registered> layers() {
        return LAYERS;
    }

    public record Registered(ResourceLocation id, LayeredDraw.Layer layer) {
    }
}
