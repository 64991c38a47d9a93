// Stand-in for NeoForge's FMLEnvironment: the side and whether this is a production run; the host is a dev client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static boolean production = false;
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
