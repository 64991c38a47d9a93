// Stand-in for Minecraft's Fluids: no fluid, water and lava.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Fluids {
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new Fluid("empty", false));
    public static final FlowingFluid WATER = Registry.register(BuiltInRegistries.FLUID, "water", new FlowingFluid("water", true));
    public static final FlowingFluid FLOWING_WATER =
            Registry.register(BuiltInRegistries.FLUID, "flowing_water", new FlowingFluid("water", false));
    public static final FlowingFluid LAVA = Registry.register(BuiltInRegistries.FLUID, "lava", new FlowingFluid("lava", true));
    public static final FlowingFluid FLOWING_LAVA =
            Registry.register(BuiltInRegistries.FLUID, "flowing_lava", new FlowingFluid("lava", false));

    static {
        // Links the source and flowing forms here, where Minecraft's fluid classes give them
        // through getSource and getFlowing.
        FlowingFluid.pair(WATER, FLOWING_WATER);
        FlowingFluid.pair(LAVA, FLOWING_LAVA);
    }

    private Fluids() {}
}
