// Stand-in for FML's FMLEnvironment (host: NeoForge FML): which side is running.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}
    public static Dist dist = Dist.CLIENT;
}
