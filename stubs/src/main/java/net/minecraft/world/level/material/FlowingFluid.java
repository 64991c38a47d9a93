// Stand-in for Minecraft's FlowingFluid: water or lava, with a source form and a flowing form.
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Map;

public class FlowingFluid extends Fluid {
    private FlowingFluid flowing;
    private FlowingFluid source;
    private final Map<Integer, FluidState> states = new HashMap<>();

    FlowingFluid(String family, boolean source) {
        super(family, source);
    }

    static void pair(FlowingFluid source, FlowingFluid flowing) {
        source.source = flowing.source = source;
        source.flowing = flowing.flowing = flowing;
    }

    public FlowingFluid getSource() {
        return source;
    }

    public FlowingFluid getFlowing() {
        return flowing;
    }

    public FluidState getSource(boolean falling) {
        return source.defaultFluidState();
    }

    /** A flowing state holding 1 to 7 eighths of a block. */
    public FluidState getFlowing(int amount, boolean falling) {
        return flowing.states.computeIfAbsent(amount, a -> new FluidState(flowing, a, false));
    }
}
