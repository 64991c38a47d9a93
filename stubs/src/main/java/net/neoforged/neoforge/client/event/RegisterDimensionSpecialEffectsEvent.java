// Stand-in for NeoForge's RegisterDimensionSpecialEffectsEvent: mod-bus registration of sky effects by effects id.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import org.jetbrains.annotations.Nullable;

public class RegisterDimensionSpecialEffectsEvent extends Event implements IModBusEvent {
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();

    public RegisterDimensionSpecialEffectsEvent() {
    }

    public void register(ResourceLocation effectsId, DimensionSpecialEffects effects) {
        EFFECTS.put(effectsId, effects);
    }

    /** What was registered for the id, read by DimensionSpecialEffects.forType. */
    @Nullable
    public static DimensionSpecialEffects get(ResourceLocation effectsId) {
        return EFFECTS.get(effectsId);
    }
}
