// Stand-in for Minecraft's FluidState: a fluid and how much of a block it fills.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;

    FluidState(Fluid type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source;
    }

    /**
     * Each fluid here has one state, so this never follows the flow level as Minecraft's flowing
     * states do.
     */
    public int getAmount() {
        return amount;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : type + (source ? "" : "[" + amount + "]");
    }
}
