// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

/** Entries by id. */
public interface Registry<T> extends Iterable<T> {
    T get(ResourceLocation id);

    Optional<T> getOptional(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    /** Adds (or, in the stand-in, replaces) an entry. */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).put(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }
}
