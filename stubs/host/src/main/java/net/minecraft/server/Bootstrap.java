// Stand-in for Minecraft's Bootstrap (net.minecraft.server): fills the static registries before anything else runs.
package net.minecraft.server;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    /** Initialises the classes that register themselves into BuiltInRegistries in their static init. */
    public static void m_135870_() {
        if (done) return;
        done = true;
        for (String name : new String[] {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType"})
            try { Class.forName(name, true, Bootstrap.class.getClassLoader()); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
    }
}
