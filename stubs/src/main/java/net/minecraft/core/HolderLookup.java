// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.core;

/** Access to registries while (de)serializing. */
public interface HolderLookup {
    interface Provider {
    }
}
