// Stand-in for Forge's eventbus @Cancelable: marks events whose setCanceled is allowed.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface Cancelable {}
