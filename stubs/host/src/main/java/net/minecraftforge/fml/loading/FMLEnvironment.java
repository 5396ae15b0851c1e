// Stand-in for FML's FMLEnvironment: the physical side; the launcher sets CLIENT when it runs the client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
