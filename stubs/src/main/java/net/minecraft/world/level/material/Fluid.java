// Stand-in for Minecraft's Fluid: a fluid type; a source and its flowing form count as the same fluid.
package net.minecraft.world.level.material;

public class Fluid {
    private final String family;
    private final FluidState defaultState;

    protected Fluid(String family, boolean source) {
        this.family = family;
        this.defaultState = new FluidState(this, source ? 8 : 0, source);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean isSame(Fluid other) {
        return other.family.equals(family);
    }

    @Override
    public String toString() {
        return family;
    }
}
