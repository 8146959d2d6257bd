// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.core;

/** A registry whose unknown ids give its default entry. */
public interface DefaultedRegistry<T> extends Registry<T> {
}
