// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Which side this process is: the stand-in runs client and server in one process, as the game's client does. */
public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
